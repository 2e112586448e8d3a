/*
 * Provides a Surface for native rendering code, backed by a transparent TextureView.
 * newInstanceAndAddToLayout posts the view's creation to the parent ViewGroup's thread and blocks
 * the caller for up to 10 s until the view has been added. Native code then calls
 * onNativeObtainSurface. It waits up to 5 s on a latch that onSurfaceTextureAvailable counts down,
 * stores the native handle and wraps the SurfaceTexture in a Surface. When the texture is
 * destroyed, the Surface is released, the latch is replaced so later calls wait again, and native
 * code is told, unless onNativeRelease has zeroed the handle.
 */
package com.alipay.android.phone.blox.output;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.alipay.android.phone.blox.framework.BloxLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BloxNativeTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "BloxNativeTextureView";

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private long mNativeObjectHandle = 0;
    
    /**
     * Counted down by onSurfaceTextureAvailable and replaced when the texture is destroyed.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    
    public BloxNativeTextureView(Context context) {
        super(context);
        init();
    }
    
    public BloxNativeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BloxNativeTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        // Non-opaque, so whatever lies behind the view shows through its transparent pixels.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        BloxLog.LogD(TAG, "onSurfaceTextureAvailable");
        mSurfaceTexture = surface;
        mCountDownLatch.countDown();
    }

    @Override
    public synchronized void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        BloxLog.LogD(TAG, "onSurfaceTextureDestroyed mNativeObjectHandle = " + mNativeObjectHandle);
        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }
        mSurfaceTexture = null;
        // A fresh latch makes the next onNativeObtainSurface wait for a new texture instead of
        // passing through at once.
        mCountDownLatch = new CountDownLatch(1);
        if (mNativeObjectHandle != 0) {
            nativeOnJavaSurfaceTextureDestroyed(mNativeObjectHandle);
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    
    /**
     * Holds the instance lock while waiting, so onSurfaceTextureDestroyed and onNativeRelease
     * block for up to 5 s meanwhile.
     */
    synchronized Object onNativeObtainSurface(final long nativeObjectHandle) {
        BloxLog.LogD(TAG, "onNativeObtainSurface start, CountDownLatch = " + mCountDownLatch.getCount() + " nativeObjHandle = " + nativeObjectHandle);
        try {
            // The await result is ignored: after a timeout or an interrupt the code goes on, and
            // if the texture is still null, null is returned.
            mCountDownLatch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            BloxLog.LogE(TAG, "onNativeObtainSurface wait exception", e);
        }
        
        mNativeObjectHandle = nativeObjectHandle;
        
        // An existing Surface is returned unchanged; a new one is made only when none exists and a
        // texture is available.
        if (null == mSurface && null != mSurfaceTexture) {
            mSurface = new Surface(mSurfaceTexture);
        } else {
            BloxLog.LogE(TAG, "onNativeObtainSurface not ready");
        }
        
        BloxLog.LogD(TAG, "onNativeObtainSurface end");
        return mSurface;
    }
    
    synchronized void onNativeRelease() {
        BloxLog.LogD(TAG, "onNativeRelease ");
        mNativeObjectHandle = 0;
    }
    
    /**
     * Must be called off the parent's UI thread; otherwise the posted runnable cannot run before
     * the wait times out, and null is returned.
     */
    static Object newInstanceAndAddToLayout(final Object viewGroup) {
        // A one-element array lets the posted runnable hand the created view back to this thread.
        final BloxNativeTextureView[] surfaceView = new BloxNativeTextureView[]{null}; 
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ((ViewGroup)viewGroup).post(new Runnable() {
            @Override
            public final void run() {
                // Above API level M this class is used; at M and below,
                // BloxCompatibleNativeTextureView is created instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    surfaceView[0] = new BloxNativeTextureView(((ViewGroup)viewGroup).getContext());
                } else {
                    surfaceView[0] = new BloxCompatibleNativeTextureView(((ViewGroup)viewGroup).getContext());
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup)viewGroup).addView(surfaceView[0],lp);
                countDownLatch.countDown();
                BloxLog.LogD(TAG, "newInstanceAndAddToLayout in main thread");
            }
        });
        try {
            // If 10 s pass first, the method returns whatever the array holds, which may be null.
            countDownLatch.await(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        	BloxLog.LogE(TAG, "newInstanceAndAddToLayout exception", e);
        }
        BloxLog.LogD(TAG, "newInstanceAndAddToLayout finish, view = " + surfaceView[0]);
        return surfaceView[0];
    }
    
    native void nativeOnJavaSurfaceTextureDestroyed(long nativeObjHandle);
}
