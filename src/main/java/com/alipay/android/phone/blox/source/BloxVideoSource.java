/*
 * Plays a video from the app's assets through a MediaPlayer into an OES texture, and on each
 * execute hands the latest frame downstream as a GL frame under the output key "VIDEO". Setting
 * the "path" option queues a playback start, which runs at the next onExecute. Each newly decoded
 * frame calls readyToExcute, which drives onExecute, and onExecute latches the frame with
 * updateTexImage on the GL thread. Frames are output only after onPrepared has recorded a positive
 * video size, and the "roi" option sets the region attached to each frame.
 */
package com.alipay.android.phone.blox.source;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.Surface;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.framework.GlobalContext;

import java.util.Arrays;

class BloxVideoSource extends BloxBaseFunctor implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "BloxVideoSource";

    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Texture name created on the GL thread in onInitialize; the SurfaceTexture, every output
     * frame and the final glDeleteTextures all use it.
     */
    private int mTextureId = 0;
    private Surface mPreviewSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mPath;

    /**
     * Refilled from the SurfaceTexture on every onExecute and passed to each frame so texture
     * coordinates map onto the latest image.
     */
    private float[] mUVMatrix = new float[16];
    /**
     * Region of interest attached to every output frame; it stays four zeros until a four-element
     * "roi" option replaces it with the caller's own array.
     */
    private float[] mRoi = new float[4];

    @Override
    public boolean onInitialize(final FunctorContext context) {
        mFunctorContext = context;
        final int[] textures = new int[1];
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GLES20.glGenTextures(1, textures, 0);
            }
        });
        // The id is read from the array that the GL-thread runnable writes into, so the
        // SurfaceTexture below is built on whatever name that call produced.
        mTextureId = textures[0];

        // Guard keeps a second initialize from replacing an existing SurfaceTexture and its
        // Surface.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mPreviewSurface = new Surface(mSurfaceTexture);
        }
        return true;
    }

    @Override
    public boolean onExecute(final FunctorContext context) {
        // Queued tasks run first, so a start() queued by the "path" option takes effect before
        // this frame is latched.
        excuteQueueTask();

        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture.updateTexImage();
            }
        });
        long timeStamp = mSurfaceTexture.getTimestamp();
        mSurfaceTexture.getTransformMatrix(mUVMatrix);
        // Width and height stay zero until onPrepared reports them, so no frame is output before
        // playback is prepared.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            NativeGLFrame frame = new NativeGLFrame();
            frame.setTextureId(mTextureId);
            frame.setUVMatrix(mUVMatrix);
            frame.setTimeStamp(timeStamp);
            frame.setWidth(mVideoWidth);
            frame.setHeight(mVideoHeight);
            BloxLog.LogD(TAG, "mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
            frame.setRoi(mRoi);
            context.setOuputOESGLFrame("VIDEO", frame);
        }
        return true;
    }

    private void start() {
        try {
            // Each new path tears down any earlier player, so only one player decodes into the
            // preview surface.
            releaseMediaPlayer();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    BloxLog.LogD(TAG, "onPrepared mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
                }
            });
            mMediaPlayer.setSurface(mPreviewSurface);
            AssetFileDescriptor assetFileDescriptor = GlobalContext.getApplication().getAssets().openFd(mPath);
            // The descriptor is closed right after setDataSource, whether or not it succeeds; any
            // failure up to start() is logged and playback does not begin.
            try {
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                assetFileDescriptor.close();
            }
            // prepare() blocks until the player is ready, and start() then begins decoding into
            // the preview surface.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            BloxLog.LogE(TAG, "init error", e);
        }
    }

    @Override
    public boolean onUninitialize(FunctorContext context) {
        releaseMediaPlayer();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }

        // Deletion is posted to the GL thread because the texture was created there.
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int[] textures = {mTextureId};
                GLES20.glDeleteTextures(1, textures, 0);
            }
        });
        return true;
    }

    @Override
    protected void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        // A path starts playback lazily, because start() is only queued here and runs at the next
        // onExecute.
        if ("path".equals(key) && value instanceof String) {
            mPath = (String) value;
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        } else if ("roi".equals(key) && value instanceof float[]) {
            float[] roi = (float[]) value;
            BloxLog.LogD(TAG, "roi set = " + Arrays.toString(roi));
            if (roi.length == 4) {
                mRoi = roi;
            } else {
                BloxLog.LogE(TAG, "invalid roi");
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                BloxLog.LogD(TAG, "releaseMediaPlayer end");
            } catch (Exception e) {
                BloxLog.LogE(TAG, "releaseMediaPlayer error", e);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Each decoded frame asks the framework to schedule onExecute, where the frame is latched.
        mFunctorContext.readyToExcute();
    }
}
