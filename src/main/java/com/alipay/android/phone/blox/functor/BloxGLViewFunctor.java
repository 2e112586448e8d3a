/*
 * Shows video frames from the GL pipeline in an on-screen TextureView. Setting the "parent" option
 * posts creation of the view to the parent's thread. The surface-texture callbacks then create or
 * release a Surface under mSurfaceLock and record its size. Each GL execute draws the popped
 * "VIDEO" frame into that Surface through a Renderer, and skips drawing while no Surface exists.
 * The "previewRatio" option turns the recorded surface size into a crop rectangle for a listener,
 * so it only works after onSurfaceTextureAvailable has run; uninitialize posts removal of the view
 * and releases the renderer.
 */
package com.alipay.android.phone.blox.functor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.blox.data.BloxPreviewRatio;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxBaseGLFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;

class BloxGLViewFunctor extends BloxBaseGLFunctor implements TextureView.SurfaceTextureListener {
    private static final String TAG = "BloxGLViewFunctor";

    private TextureView mTextureView;
    private ViewGroup mViewGroup;

    private Renderer mRenderPass = new Renderer();

    private Surface mSurface;
    /**
     * Guards mSurface, which the UI-thread surface callbacks write and the GL thread reads. Render
     * and release also run under it, so the Surface cannot be released halfway through a draw.
     */
    private final Object mSurfaceLock = new Object();
    /**
     * mSurfaceWidth and mSurfaceHeight are written by the surface callbacks without the lock and
     * read by setPreviewRatio. Both stay 0 until a surface becomes available.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Any other value is a width/height ratio in (0, 20], passed to every render call.
     */
    private float mPreviewRitao = -1.0f; // -1表示撑满父控件

    @Override
    protected boolean onGLInitialize(FunctorContext context) {
        mRenderPass.init(mFunctorContext);

        return true;
    }

    @Override
    protected boolean onGLExecute(FunctorContext context) {
        // The frame is popped before the Surface check, so frames that arrive before the view
        // exists are consumed and dropped.
        NativeGLFrame nativeGLFrame = context.popGLFrame("VIDEO", 0);

        synchronized (mSurfaceLock) {
            if (mSurface == null) {
                BloxLog.LogW(TAG, "SurfaceTexture not ready");
                return true;
            }

            // The renderer is pointed at the current Surface on every frame, because a
            // destroy/available cycle replaces the Surface object.
            mRenderPass.setContext(mSurface);
            mRenderPass.render(nativeGLFrame.getTextureId(), nativeGLFrame.getWidth(), nativeGLFrame.getHeight(),
                nativeGLFrame.getTimeStamp(), mPreviewRitao);
        }

        return true;
    }

    @Override
    protected boolean onGLUninitialize(FunctorContext context) {
        // Copied to finals so that the posted runnable still removes the view after the fields are
        // nulled below.
        final TextureView textureView = mTextureView;
        final ViewGroup viewGroup = mViewGroup;
        if (textureView != null && viewGroup != null) {
            // The view change is posted to the parent's thread, as when it was added.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    viewGroup.removeView(textureView);
                }
            });
        }
        mTextureView = null;
        mViewGroup = null;

        synchronized (mSurfaceLock) {
            // Held under the lock so that the release cannot overlap a render still running in
            // onGLExecute.
            mRenderPass.release();
        }

        return true;
    }

    @Override
    protected void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        // Unknown keys, wrong value types and unknown fillMode strings are ignored and leave the
        // current state unchanged.
        if ("parent".equals(key) && value instanceof ViewGroup) {
            addTextureView((ViewGroup)value);
        } else if ("fillMode".equals(key) && value instanceof String) {
            String fillMode = (String)value;
            if ("aspectFit".equals(fillMode)) {
                mRenderPass.useAspectFit(true);
            } else if ("aspectFill".equals(fillMode)) {
                mRenderPass.useAspectFit(false);
            }
        } else if ("previewRatio".equals(key) && value instanceof BloxPreviewRatio) {
            setPreviewRatio((BloxPreviewRatio)value);
        }
    }

    private void setPreviewRatio(BloxPreviewRatio bloxPreviewRatio) {
        try {
            //设置预览比例
            mPreviewRitao = bloxPreviewRatio.previewRatio;
            // Non-positive ratios fall back to -1 (fill mode). Ratios above 20 are capped at 20.
            if (mPreviewRitao <= 0f) {
                mPreviewRitao = -1f;
            }
            if (mPreviewRitao > 20f) {
                mPreviewRitao = 20f;
            }
            int srcWidth = mSurfaceWidth;
            int srcHeight = mSurfaceHeight;
            int dstWidth = mSurfaceWidth;
            int dstHeight = mSurfaceHeight;
            int l = 0;
            int t = 0;
            if (srcWidth > 0 && srcHeight > 0) {
                // A ratio wider than the surface trims top and bottom. For example, with a
                // 1080x1920 surface and ratio 1.0: nh = 1920 - 1080/1 = 840, dstHeight = 1080, t =
                // 420. An equal ratio, such as 0.5625 on 1080x1920, matches neither branch.
                if (mPreviewRitao > 0 && mPreviewRitao > ((float)srcWidth / (float)srcHeight)) {
                    //预览高度暗裁
                    int nh = (int)(dstHeight - ((float)dstWidth / mPreviewRitao));
                    dstHeight = dstHeight - nh;
                    t = nh / 2;
                } else if (mPreviewRitao > 0 && mPreviewRitao < ((float)srcWidth / (float)srcHeight)) {
                    //预览左右暗裁
                    int nw = (int)(dstWidth - ((float)dstHeight * mPreviewRitao));
                    dstWidth = dstWidth - nw;
                    l = nw / 2;
                }
                // Reports left, top, width and height in surface pixels. With ratio -1 neither
                // branch runs, so the whole surface is reported.
                bloxPreviewRatio.previewRectListener.onPreviewRectSet(l, t, dstWidth, dstHeight);
            } else {
                // Happens while the size is still 0, before any surface is available. The clamped
                // ratio is kept and still applies to later renders.
                bloxPreviewRatio.previewRectListener.onPreviewRatioSetError(-1, "can't get view's size");
                BloxLog.LogE(TAG,
                    new StringBuilder("setPreviewRatio, ").append("can't get view's size").toString());
            }
        } catch (Throwable e) {
            // Any throwable, including one raised by the listener, resets the ratio to fill mode.
            BloxLog.LogE(TAG, "previeRatio is not a float value");
            mPreviewRitao = -1f;
        }
    }

    private void addTextureView(final ViewGroup viewGroup) {
        // View creation and attachment run on the parent's thread through post, not on the
        // caller's thread.
        viewGroup.post(new Runnable() {

            @Override
            public void run() {
                addTextureViewImple(viewGroup);
            }
        });
    }

    private void addTextureViewImple(ViewGroup parentViewGroup) {
        boolean success = false;
        boolean visible = false;
        int width = 0;
        int height = 0;

        try {
            // The view is created once and reused. A later "parent" option moves it from the old
            // parent to the new one.
            if (mTextureView == null) {
                if (Build.VERSION.SDK_INT > 23) {
                    mTextureView = new TextureView(parentViewGroup.getContext());
                } else {
                    mTextureView = new CompatibleTextureView(parentViewGroup.getContext());
                }

                // Non-opaque, so the parent's content shows through wherever nothing has been
                // drawn.
                mTextureView.setOpaque(false);
                // Routes the view's surface lifecycle into the callbacks below, which feed
                // mSurface and the size fields.
                mTextureView.setSurfaceTextureListener(this);
                mTextureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        BloxLog.LogD(TAG, "onViewAttachedToWindow");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        BloxLog.LogD(TAG, "onViewDetachedFromWindow");
                    }
                });
            }

            if (mViewGroup != null) {
                mViewGroup.removeView(mTextureView);
            }

            // The view fills its parent, so the surface size reported to the callbacks follows the
            // parent's size.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            parentViewGroup.addView(mTextureView, lp);
            mViewGroup = parentViewGroup;

            success = true;

            // Visibility and size are gathered only for the log line below.
            visible = (mViewGroup.getVisibility() == View.VISIBLE);
            width = mViewGroup.getWidth();
            height = mViewGroup.getHeight();

            BloxLog.LogD(TAG, "addTextureView in main thread");
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "addTextureViewImple error", e);
        }

        BloxLog.LogD(TAG,
            "newInstanceAndAddToLayout finish, view = " + mTextureView + " parentView = " + parentViewGroup
                + " success = "
                + success + " visible = " + visible + " parentW = " + width + " parentH = " + height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        BloxLog.LogD(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
        synchronized (mSurfaceLock) {
            // Wrapping the SurfaceTexture in a Surface gives onGLExecute a render target.
            mSurface = new Surface(surfaceTexture);
        }

        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        BloxLog.LogD(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        // Only the size is updated; the existing Surface stays in use.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        BloxLog.LogD(TAG, "onSurfaceTextureDestroyed");

        synchronized (mSurfaceLock) {
            // After mSurface is set to null, onGLExecute logs a warning and skips drawing until a
            // new surface is available.
            mSurface.release();
            mSurface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    // 用于 API 23 及以下，不释放硬件资源
    static class CompatibleTextureView extends TextureView {
        public CompatibleTextureView(Context context) {
            super(context);
        }

        /**
         * The empty override stops the base class from running its own hardware-resource teardown.
         */
        @Override
        protected void destroyHardwareResources() {
            // do nothing
        }
    }
}
