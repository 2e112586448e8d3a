/*
 * Bridges a SurfaceTexture to native code. Native code passes an OES texture to
 * onNativeGenerateSurfaceTexture and gets back a SurfaceTexture bound to it. Native code is then
 * told through nativeOnFrameAvailable when a frame arrives, and pulls that frame with
 * onNativeUpdateTexImage. Every entry point is synchronized on the instance, so frame callbacks,
 * updates and release cannot interleave.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxLog;

class BufferOesSource implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "BufferOesSource";
    /**
     * Logging interval: the frame and update counters are logged when divisible by 60, so at
     * indexes 0, 60, 120 and so on.
     */
    private static final int COUNT_GAP = 60;

    private SurfaceTexture mSurfaceTexture;

    private int mOesTextureId;

    private long mNativeObjectHandle;
    /**
     * One frame object is reused and changed on every update, so callers get the same instance
     * each time.
     */
    private NativeGLFrame mNativeGLFrame = new NativeGLFrame();

    private float[] mUVMatrix = new float[16];
    private long mFrameIndex = 0;
    private long mUpdateIndex = 0;

    public BufferOesSource(long nativeObjectHandle) {
        this.mNativeObjectHandle = nativeObjectHandle;
        BloxLog.LogD(TAG, "BufferOesSource create, nativeObjectHandle = " + nativeObjectHandle);
    }

    public synchronized Object onNativeGenerateSurfaceTexture(int oesTextureId) {
        // Any earlier SurfaceTexture is released first, so a repeated call leaves only the new one
        // listening.
        releaseSurfaceTexture();
        mOesTextureId = oesTextureId;
        mSurfaceTexture = new SurfaceTexture(mOesTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // Until the first update, the frame carries an identity UV matrix.
        Matrix.setIdentityM(mUVMatrix, 0);
        mNativeGLFrame.setUVMatrix(mUVMatrix);
        mNativeGLFrame.setTextureId(mOesTextureId);
        BloxLog.LogD(TAG, "onNativeGenerateSurfaceTexture oesTextureId = " + oesTextureId);
        return mSurfaceTexture;
    }

    synchronized Object onNativeUpdateTexImage() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mUVMatrix);
                mNativeGLFrame.setTimeStamp(mSurfaceTexture.getTimestamp());
                mNativeGLFrame.setUVMatrix(mUVMatrix);
                mNativeGLFrame.setTextureId(mOesTextureId);
                if (mUpdateIndex % COUNT_GAP == 0) {
                    BloxLog.LogD(TAG,  "onNativeUpdateTexImage frameIndex = " + mUpdateIndex);
                }
                ++mUpdateIndex;
            }
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "onNativeUpdateTexImage error", throwable);
        }

        return mNativeGLFrame;
    }


    synchronized void onNativeRelease() {
        BloxLog.LogD(TAG, "onNativeRelease");
        // Zeroing the handle stops onFrameAvailable from calling into native code after release.
        mNativeObjectHandle = 0;
        releaseSurfaceTexture();
    }

    private void releaseSurfaceTexture() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.setOnFrameAvailableListener(null);
                // isReleased exists only from API 26, so older versions always call release, while
                // newer ones skip it if the texture is already released.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !mSurfaceTexture.isReleased()) {
                    mSurfaceTexture.release();
                }
                BloxLog.LogD(TAG, "releaseSurfaceTexture");
                mSurfaceTexture = null;
            }
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "releaseSurfaceTexture error", throwable);
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mFrameIndex % COUNT_GAP == 0) {
            BloxLog.LogD(TAG,  "onFrameAvailable frameIndex = " + mFrameIndex);
        }
        ++mFrameIndex;
        if (mNativeObjectHandle != 0) {
            nativeOnFrameAvailable(mNativeObjectHandle);
        }
    }

    private native void nativeOnFrameAvailable(long nativeObjectHandle);
}
