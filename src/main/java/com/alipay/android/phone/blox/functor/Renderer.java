/*
 * Wraps one native renderer that is tied to the native handle of a FunctorContext. init creates
 * it, or rebuilds it when the context changes. setContext gives it a Surface to draw into, render
 * and snapshot pass it frame size, rotation and the aspect-fit flag, and release frees it. The
 * calls expect init to come first: without a handle, setContext logs an error, render does nothing
 * and snapshot returns null. The three handle and surface fields hold the state that links these
 * calls.
 */
package com.alipay.android.phone.blox.functor;

import android.graphics.Bitmap;
import android.view.Surface;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;

/**
 * native renderer wrapper
 */
class Renderer {

    private static final String TAG = "Renderer";

    /**
     * The surface last handed to native code, so setContext can skip repeat calls; release clears
     * it so that after a new init the next surface is sent again.
     */
    private Surface mPreviousST = null;

    /**
     * Zero means no native renderer exists, and every native call below is guarded by that check.
     */
    private long mNativeHandle = 0;

    /**
     * The context handle the renderer was built for, which init compares against to decide whether
     * to rebuild.
     */
    private long mFunctorContextHandle;

    /**
     * Read on every render and snapshot call, so a change applies from the next frame on.
     */
    private boolean mUseAspectFit = true;

    Renderer() {
    }

    void init(FunctorContext functorContext) {
        // Rebuilds only when there is no renderer yet or the context handle differs, so a second
        // init with the same context does nothing. The old renderer is released first.
        if (mNativeHandle == 0 || mFunctorContextHandle != functorContext.getNativeHandle()) {
            release();
            mFunctorContextHandle = functorContext.getNativeHandle();
            mNativeHandle = nativeInit(mFunctorContextHandle);
            BloxLog.LogD(TAG, "init nativeHandle = " + mNativeHandle);
        }
    }

    void setContext(Surface mST) {
        // The same reference as last time returns early, and this check runs before the handle
        // check, so two calls with null do nothing.
        if (mST == mPreviousST) {
            return;
        }

        // mPreviousST is left unchanged here, so the same surface is tried again once init has
        // run.
        if (mNativeHandle == 0) {
            BloxLog.LogE(TAG, "init first");
            return;
        }
        // 设置新的NativeWindow
        BloxLog.LogD(TAG, "nativeSetSurfaceTexture surface = " + mST);
        nativeSetSurfaceTexture(mNativeHandle, mST);
        mPreviousST = mST;
    }

    void useAspectFit(boolean useAspect) {
        mUseAspectFit = useAspect;
    }

    void render(int frameWidth, int frameHeight, int rotation, long timeNanos, float rotateDegree) {
        if (mNativeHandle != 0) {
            nativeRender(mNativeHandle, frameWidth, frameHeight, rotation, timeNanos, mUseAspectFit, rotateDegree);
        }
    }

    Bitmap snapshot(int frameWidth, int frameHeight, int rotation) {
        if (mNativeHandle != 0) {
            Object ret = nativeSnapshot(mNativeHandle, frameWidth, frameHeight, rotation, mUseAspectFit);
            // Only a Bitmap result is passed back; any other object from native code gives null.
            if (ret != null && ret instanceof Bitmap) {
                return (Bitmap) ret;
            }
        }
        return null;
    }

    void release() {
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            mNativeHandle = 0;
        }
        // These are reset even when no handle exists, so the next init always builds a new
        // renderer and the next setContext always sends its surface.
        mFunctorContextHandle = 0;
        mPreviousST = null;
    }

    private native long nativeInit(long functorContextHandle);

    private native void nativeSetSurfaceTexture(long nativeHandle, Surface st);

    private native void nativeRender(long nativeHandle, int frameWidth, int frameHeight, int rotation, long timeNanos, boolean useAspectFit, float degree);

    private native Object nativeSnapshot(long nativeHandle, int frameWidth, int frameHeight, int rotation, boolean useAspectFit);

    private native void nativeRelease(long nativeHandle);
}
