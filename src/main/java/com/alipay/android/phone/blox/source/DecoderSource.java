/*
 * Bridges a native video pipeline to a Java demuxer. Native code first hands over a GL texture id
 * and its own handle, then sets a DecoderParameter, asks for video info and starts playback. Video
 * is decoded onto a Surface that wraps a SurfaceTexture bound to that texture, and each arrival is
 * reported to native with the rotated render size; native then calls onNativeUpdateTexImage to
 * latch the frame and read its timestamp and UV matrix. Audio frames are passed to native as
 * MediaFrame objects. Two-party barriers pace the demuxer: after each frame it waits until native
 * calls the matching notify method, so one frame per stream is in flight at a time.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.Surface;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.demuxer.biz.VideoDemuxerBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

class DecoderSource extends APMDemuxerCallback implements SurfaceTexture.OnFrameAvailableListener {
    private final static String TAG = "DecoderSource";

    //帧同步等待超时（毫秒）
    private final int TIME_OUT = 1000*5;
    private Surface mPreviewSurface;
    private DecoderParameter mParam;
    /**
     * Set from the demuxer's end-frame flag on each video frame, and read by onFrameAvailable to
     * tell native that the stream is ending.
     */
    private boolean mIsLastVideoFrame = false;
    /**
     * Records whether the end flag has already gone out through onFrameAvailable, so the demuxer
     * callback only sends it directly when the surface path has not.
     */
    private boolean mLastVideoFrameSent = false;

    /**
     * Each barrier has two parties: the demuxer callback thread after it hands over a frame, and
     * native code through onNativeNotify...FrameProducer. The demuxer cannot deliver the next
     * frame of that type until both arrive or the wait times out.
     */
    private final CyclicBarrier mVideoSyncCyclicBarrier = new CyclicBarrier(2);
    private final CyclicBarrier mAudioSyncCyclicBarrier = new CyclicBarrier(2);
    private int mRenderWidth;
    private int mRenderHeight;

    private SurfaceTexture mSurfaceTexture;
    private VideoDemuxerBridge mVideoDemuxerBridge;
    private NativeGLFrame mNativeGLFrame = new NativeGLFrame();
    private float[] mUVMatrix = new float[16];

    /**
     * Zero means no native peer is attached; each callback into native checks it, so clearing it
     * in onNativeRelease silences later callbacks.
     */
    private long mNativeObjectHandle;
    //视频帧序号
    private long mVideoFrameIndex = 0;
    //音频帧序号
    private long mAudioFrameIndex = 0;

    //初始化
    synchronized void onInitFromNative(int textureId, long nativeHandle) {
        BloxLog.LogD(TAG, "onInitFromNative textureId = " + textureId + " nativeObjectHandle = " + nativeHandle);

        // Only the first call creates the SurfaceTexture and Surface; later calls just replace the
        // handle and keep the existing texture binding.
        mNativeObjectHandle = nativeHandle;
        //create
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(textureId);
            mSurfaceTexture.setOnFrameAvailableListener(DecoderSource.this);
            mPreviewSurface = new Surface(mSurfaceTexture);
            // Holds identity until the first updateTexImage overwrites it with the real transform.
            Matrix.setIdentityM(mUVMatrix, 0);
        }

    }

    synchronized Object onNativeGetVideoInfo() {
        try {
            BloxLog.LogD(TAG, "onNativeGetVideoInfo mParam = " + mParam);
            // Accepts a range only when start is non-negative and either lies before end or both
            // are zero, and also requires a video path and the Surface from onInitFromNative. For
            // example, start 0 and end 0 passes and plays the whole file, while start 5000 and end
            // 3000 is rejected with error -1000.
            if (mParam != null && mParam.startPos >= 0 && (mParam.startPos < mParam.endPos || (mParam.startPos == 0 && mParam.endPos == 0))
                    && !TextUtils.isEmpty(mParam.videoPath) && mPreviewSurface != null) {

                // A repeated call discards the previous demuxer, so only one demuxer feeds the
                // Surface.
                if (mVideoDemuxerBridge != null) {
                    mVideoDemuxerBridge.release();
                    mVideoDemuxerBridge = null;
                }
                DemuxerParam demuxerParam = DemuxerParam.create();
                demuxerParam.setDataSource(mParam.videoPath);

                demuxerParam.setOutputSurface(mPreviewSurface);
                demuxerParam.decodeTransmitType(Data.TransmitType.AUDIO);
                // Only a real interval sets a cut section; the 0/0 case reaches the warning and
                // demuxes without one.
                if (mParam.startPos >= 0 && mParam.endPos > mParam.startPos) {
                    demuxerParam.setCutSection(mParam.startPos, mParam.endPos);
                } else {
                    BloxLog.LogW(TAG, "onNativeGetVideoInfo , no section");
                }
                mVideoDemuxerBridge = new VideoDemuxerBridge(demuxerParam);
                mVideoDemuxerBridge.setDemuxerCallback(this);
                VideoInfo videoInfo = mVideoDemuxerBridge.getVideoInfo();

                //是否经过旋转
                if (videoInfo.rotation != 90 && videoInfo.rotation != 270) {
                    mRenderWidth = videoInfo.width;
                    mRenderHeight = videoInfo.height;
                } else {
                    //width和height交换
                    mRenderWidth = videoInfo.height;
                    mRenderHeight = videoInfo.width;
                }
                BloxLog.LogD(TAG, "onNativeGetVideoInfo VideoInfo = " + videoInfo);
                return videoInfo;
            } else {
                BloxLog.LogW(TAG, "onNativeGetVideoInfo param invalid");
                notifyError(-1000, "Decoder init error");
                return null;
            }
        } catch (Throwable e) {
            // Any failure while building the demuxer or reading its info is reported as the same
            // init error and returns null.
            BloxLog.LogE(TAG, "onNativeGetVideoInfo error", e);
            notifyError(-1000, "Decoder init error");
        }
        return null;
    }

    synchronized void onNativeStartPlay() {
        try {
            // The counters restart with each playback and only feed log lines.
            mVideoFrameIndex = 0;
            mAudioFrameIndex = 0;
            BloxLog.LogD(TAG, "onNativeStartPlay ");
            if (mVideoDemuxerBridge != null) {
                mVideoDemuxerBridge.executeDemuxer();
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeStartPlay error", e);
            notifyError(-1001, "Decoder start error");
        }
    }

    synchronized void onNativeStopPlay() {
        BloxLog.LogD(TAG, "onNativeStopPlay ");

        // Stopping releases the demuxer but keeps the SurfaceTexture and handle, so a later
        // onNativeGetVideoInfo can build a new demuxer on the same Surface.
        if (mVideoDemuxerBridge != null) {
            mVideoDemuxerBridge.release();
            mVideoDemuxerBridge = null;
        }
    }

    /**
     * Not synchronized, and it must run on the thread that owns the texture's GL context, as
     * SurfaceTexture.updateTexImage requires. It returns the same reused NativeGLFrame on every
     * call, filled with the latest transform matrix and the timestamp in nanoseconds.
     */
    Object onNativeUpdateTexImage() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mUVMatrix);
                mNativeGLFrame.setTimeStamp(mSurfaceTexture.getTimestamp());
                mNativeGLFrame.setUVMatrix(mUVMatrix);
            }
        } catch (Throwable e) {
            // On failure the returned frame keeps the values from the previous update.
            BloxLog.LogE(TAG, "onNativeUpdateTexImage error", e);

        }
        return  mNativeGLFrame;
    }

    synchronized void onNativeSetDecoderParam(Object obj) {
        // Objects of any other type are ignored, leaving the previous parameters in place.
        if (obj instanceof DecoderParameter) {
            mParam = (DecoderParameter) obj;
        }
    }

    synchronized void onNativeRelease() {
        try {
            BloxLog.LogD(TAG, "onNativeRelease");
            if (mVideoDemuxerBridge != null) {
                mVideoDemuxerBridge.release();
                mVideoDemuxerBridge = null;
            }
            // Cleared before the surfaces are released, so any callback arriving afterwards finds
            // a zero handle and skips its native call.
            mNativeObjectHandle = 0;

            // The listener is detached before release, so no frame-available callback reaches this
            // object for a released texture.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mPreviewSurface.release();

            mSurfaceTexture = null;
            mPreviewSurface = null;

        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeRelease error", e);
        }
    }

    /**
     * 回调surfaceTexture
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture t) {

        if(mNativeObjectHandle != 0) {
            // Copies the end flag set by the latest video frame callback and marks it delivered,
            // so onDemuxerFrameAvailable does not send it a second time.
            mLastVideoFrameSent = mIsLastVideoFrame;
            nativeOnVideoFrameAvailable(mNativeObjectHandle, mRenderWidth, mRenderHeight, mIsLastVideoFrame);
        }
    }

    private void notifyError(int code, String msg) {
        try {
            // Errors are dropped when no native peer is attached; otherwise the map carries the
            // keys code and msg.
            if (mNativeObjectHandle != 0) {
                Map<String, Object> errorMap = new HashMap<>();
                errorMap.put("code", code);
                errorMap.put("msg", msg);
                nativeOnJavaDecodeError(mNativeObjectHandle, errorMap);
            }
        } catch (Exception e) {
            BloxLog.LogE(TAG, "notifyError error", e);
        }
    }

    @Override
    public synchronized void onError(int i, String s) {
        BloxLog.LogD(TAG, "Decocde onError code = " + i + " msg = " + s);
        // Demuxer errors are forwarded with their own code, unlike the fixed -1000 and -1001 used
        // by the init and start paths.
        notifyError(i, s);
    }

    @Override
    public synchronized void onProgress(float v) {
        try {
            if (mNativeObjectHandle != 0) {
                nativeOnJavaDecodeProgress(mNativeObjectHandle, v);
            }
        } catch (Exception e) {
            BloxLog.LogE(TAG, "onProgress error", e);
        }
    }

    /**
     * Called by native once it has consumed a video frame. Its await pairs with the demuxer's
     * await in onDemuxerFrameAvailable and releases the demuxer to produce the next frame. A
     * timeout is only logged here; the demuxer side resets the barrier.
     */
    void onNativeNotifyVideoFrameProducer() {
        try {
            BloxLog.LogD(TAG, "VIDEO:[decode, notify video] , frameIndex = " + mVideoFrameIndex);
            mVideoSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeNotifyVideoFrameProducer, await excetpion : " + e);
        }
    };

    /**
     * Audio counterpart of onNativeNotifyVideoFrameProducer, meeting the demuxer at the audio
     * barrier.
     */
    void onNativeNotifyAudioFrameProducer() {
        try {
            BloxLog.LogD(TAG, "VIDEO:[decode, notify audio] , frameIndex = " + mAudioFrameIndex);
            mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            BloxLog.LogW(TAG, "onNativeNotifyAudioFrameProducer, await excetpion : " + e);
        }
    };

    @Override
    public void onDemuxerFrameAvailable(MediaFrame mediaFrame) {
        // Frames that arrive with no native peer are not passed on and do not wait on a barrier.
        if(mediaFrame != null && mNativeObjectHandle != 0) {
            if (mediaFrame.mediaType == Data.MediaType.AUDIO) {

                try {
                    mAudioFrameIndex ++;
                    BloxLog.LogD(TAG, "VIDEO:[decode audio] , frameIndex = " + mAudioFrameIndex);
                    nativeOnAudioFrameAvailable(mNativeObjectHandle, mediaFrame);
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "onDemuxerFrameAvailable AudioFrame, error", e);
                } finally {
                    try {
                        // Waits in finally, so the demuxer pauses after every audio frame, even
                        // one whose hand-off threw.
                        mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
                    } catch (Throwable e) {
                        BloxLog.LogW(TAG, "onDemuxerFrameAvailable audio, await excetpion : " + e);
                        // Reset returns a timed-out or broken barrier to its initial state so the
                        // next frame can wait on it again; without it every later await would fail
                        // at once.
                        mAudioSyncCyclicBarrier.reset();
                    }
                }
            } else if (mediaFrame.mediaType == Data.MediaType.VIDEO) {
                mVideoFrameIndex ++;
                try {
                    // Video pixels arrive through the Surface, so this branch only tracks the end
                    // flag.
                    mIsLastVideoFrame = mediaFrame.isEndFrame();
                    BloxLog.LogD(TAG, "VIDEO:[decode video] , frameIndex = " + mVideoFrameIndex);
                    //如果是最后一帧且尚未发送，直接通知native
                    if (mIsLastVideoFrame && !mLastVideoFrameSent && mNativeObjectHandle != 0) {
                        BloxLog.LogW(TAG, "onDemuxerFrameAvailable， video EndFrame");
                        // If onFrameAvailable has not already carried the end flag, native is told
                        // directly so the end of the stream is not lost.
                        nativeOnVideoFrameAvailable(mNativeObjectHandle, mRenderWidth, mRenderHeight, mIsLastVideoFrame);
                    }
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "onDemuxerFrameAvailable videoFrame,  error", e);
                } finally {
                    try {
                        // Same pacing as audio: waits for native to call
                        // onNativeNotifyVideoFrameProducer.
                        mVideoSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
                    } catch (Throwable e) {
                        BloxLog.LogW(TAG, "onDemuxerFrameAvailable video, await excetpion : " + e);
                        mVideoSyncCyclicBarrier.reset();
                    }
                }
            }
        } else {
            BloxLog.LogE(TAG, "onFrameAvailable onDemuxerFrameAvailable result empty , mNativeObjectHandle = " + mNativeObjectHandle);
        }
    }

    /**
     * ret carries the end-of-stream flag.
     */
    private native void nativeOnVideoFrameAvailable(long objHandle, int width, int height, boolean ret);

    private native void nativeOnAudioFrameAvailable(long objHandle, MediaFrame frame);

    native void nativeOnJavaDecodeError(long nativeHandle, Map<String, Object> error);
    native void nativeOnJavaDecodeProgress(long nativeHandle, float progress);

}
