/*
 * Records GL video frames and audio frames into a file through VideoMuxerBridge, and can emit one
 * snapshot Bitmap on request. Each onExecute reads the START, STOP and SNAPSHOT inputs and starts
 * or stops the muxer. The start or stop runs inline when the "recording" option was true at init,
 * and otherwise through Excutor. Video frames are rendered into the muxer's input surface on the
 * GL thread, while audio frames pass their MediaFrame straight to the muxer. The muxer callbacks
 * and notifyError do not set outputs themselves; they queue tasks through addQueueTask, and
 * onExecute begins with excuteQueueTask. The "config" option must arrive before recording can
 * start, because startRecord returns without starting while its parameters are null.
 */
package com.alipay.android.phone.blox.functor;

import android.graphics.Bitmap;
import android.view.Surface;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.Excutor;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.output.EncoderParameter;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.muxer.APMVideoMuxerCallback;
import com.alipay.xmedia.editor.muxer.VideoMuxerBridge;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.muxer.api.data.MuxerParam;
import com.alipay.xmedia.muxer.api.data.MuxerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class BloxRecoderFunctor extends BloxBaseFunctor {
    private static final String TAG = "BloxRecoderFunctor";

    private static final String COMPLETED = "COMPLETED";
    private static final String SNAPSHOT = "SNAPSHOT";
    private static final String FAILED = "FAILED";
    private static final String CURRENT_VIDEO_COMPLETED = "CURRENT_VIDEO_COMPLETED";
    private static final String CURRENT_AUDIO_COMPLETED = "CURRENT_AUDIO_COMPLETED";

    private MuxerParam mMuxerParam;
    private EncoderParam mEncoderParam;

    /**
     * Set at init when the CURRENT_*_COMPLETED outputs have entries. After that, each recorded
     * frame of that kind sets the matching output to true.
     */
    private boolean mHasVideoCompletedTag = false;
    private boolean mHasAudioCompletedTag = false;
    /**
     * True only when the "recording" option was true at init. In that case start and stop run
     * synchronously inside onExecute, so frames in the same execute are not dropped while waiting
     * on the executor.
     */
    private boolean mNotLoseFrame = false;

    /**
     * The requested recording state, set by START and cleared by STOP. mRecordStarted holds the
     * actual muxer state and is atomic because start and stop may run on the Excutor.
     */
    private boolean mReceiveRecordingInput = false;
    private boolean mReceiveSnapShotingInput = false;
    private AtomicBoolean mRecordStarted = new AtomicBoolean(false);

    private Surface mEncodeSurface;

    private Renderer mRenderer = new Renderer();

    //功能类
    private VideoMuxerBridge mVideoMuxer;

    //统计参数
    private long mAudioFrameIndex = 0;
    private long mVideoFrameIndex = 0;
    private Excutor mExcutor = new Excutor();
    /**
     * Counts video frames that arrive between START and the muxer actually starting. It is only
     * logged, and START resets it.
     */
    private long mPrepareStartIndex = 0;

    @Override
    protected synchronized boolean onInitialize(FunctorContext context) {
        mReceiveRecordingInput = mFunctorContext.parseBoolOption("recording", mReceiveRecordingInput);
        mNotLoseFrame = mReceiveRecordingInput;
        mRenderer.init(mFunctorContext);
        mRenderer.useAspectFit(true);
        mHasAudioCompletedTag = context.outputEntryNum(CURRENT_AUDIO_COMPLETED) > 0;
        mHasVideoCompletedTag = context.outputEntryNum(CURRENT_VIDEO_COMPLETED) > 0;
        BloxLog.LogD(TAG, "option recording = " + mReceiveRecordingInput + " videoCompleteOut = "
            + mHasVideoCompletedTag + " audioCompleteOut = " + mHasAudioCompletedTag);
        return true;
    }

    @Override
    protected synchronized boolean onExecute(final FunctorContext context) {
        excuteQueueTask();

        boolean recording = false;
        //Recording input
        boolean inputStart = context.popInput("START", 0);
        if (inputStart) {
            mPrepareStartIndex = 0;
            mReceiveRecordingInput = true;
        }

        // Re-checked on every execute until mRecordStarted becomes true. Extra queued start
        // runnables return early because startRecord checks the flag under the same monitor as
        // onExecute.
        if (mReceiveRecordingInput && !mRecordStarted.get()) {
            final Runnable startRecordRunnable = new Runnable() {
                @Override
                public void run() {
                    startRecord();
                }
            };

            // The inline path blocks this execute until the muxer is set up, so this execute's
            // frame can already be recorded.
            if (mNotLoseFrame) {
                startRecordRunnable.run();
            } else {
                mExcutor.excute(startRecordRunnable);
            }
        }

        boolean inputStop = context.popInput("STOP", 0);
        if (inputStop) {
            mReceiveRecordingInput = false;
        }

        // Mirrors the start logic: stop is retried on every execute until mRecordStarted becomes
        // false.
        if (!mReceiveRecordingInput && mRecordStarted.get()) {
            final Runnable stopRecordRunnable = new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            };

            if (mNotLoseFrame) {
                stopRecordRunnable.run();
            } else {
                mExcutor.excute(stopRecordRunnable);
            }
        }

        //SnapShot input
        boolean inputSnapShot = context.popInput("SNAPSHOT", 0);
        if (inputSnapShot) {
            mReceiveSnapShotingInput = true;
        }

        // Popped on every execute, even when neither recording nor a snapshot needs it, so unused
        // frames are discarded.
        NativeGLFrame nativeGLFrame = context.popGLFrame("VIDEO", 0);
        if (mReceiveRecordingInput && !mRecordStarted.get() && nativeGLFrame != null) {
            mPrepareStartIndex++;
            BloxLog.LogD(TAG, "start prepareing, index = " + mPrepareStartIndex);
        }

        // Frames are recorded only when recording is both requested and started. In the
        // asynchronous case, frames between START and the muxer start are dropped.
        recording = mReceiveRecordingInput && mRecordStarted.get();
        if (nativeGLFrame != null && (recording || mReceiveSnapShotingInput)) {
            if (recording) {
                recordVideoFrame(nativeGLFrame);
                if(mHasVideoCompletedTag){
                    mFunctorContext.setOutputBool(CURRENT_VIDEO_COMPLETED, true);
                }
            }

            // The snapshot request stays pending until a frame arrives. Several SNAPSHOT inputs
            // before that frame produce only one bitmap.
            if (mReceiveSnapShotingInput) {
                snapShotVideoFrame(nativeGLFrame);
                mReceiveSnapShotingInput = false;
            }
        }

        BloxAudioFrame audioFrame = context.popAudioFrame("AUDIO", 0);
        if (audioFrame != null && recording) {
            recordAudioFrame(audioFrame);
            if(mHasAudioCompletedTag){
                mFunctorContext.setOutputBool(CURRENT_AUDIO_COMPLETED, true);
            }
        }

        return true;
    }

    @Override
    protected synchronized boolean onUninitialize(FunctorContext context) {
        releaseMuxer();
        return true;
    }

    @Override
    protected void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        if ("config".equals(key) && value instanceof EncoderParameter) {
            EncoderParameter encoderConfig = (EncoderParameter)value;
            Data.HandleType handleType = Data.HandleType.VIDEO;
            if (encoderConfig.needAudioTrack) {
                handleType = Data.HandleType.DEFAUL;
            }

            mMuxerParam = MuxerParam.create(encoderConfig.outputPath).setHandleType(
                handleType).setMuxerDataType(encoderConfig.muxerDataType);
            mEncoderParam = encoderConfig.encoderParam;

        } else if ("fillMode".equals(key) && value instanceof String) {
            String fillMode = (String)value;
            if ("aspectFit".equals(fillMode)) {
                mRenderer.useAspectFit(true);
            } else if ("aspectFill".equals(fillMode)) {
                mRenderer.useAspectFit(false);
            }

        }
    }

    private void snapShotVideoFrame(final NativeGLFrame glFrame) {
        //glThread render
        final Bitmap snapShotBitmap[] = new Bitmap[1];
        mFunctorContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                snapShotBitmap[0] = mRenderer.snapshot(glFrame.getTextureId(), glFrame.getWidth(),
                    glFrame.getHeight());
            }
        });

        if (snapShotBitmap[0] != null) {
            BloxLog.LogD(TAG, "snapShotVideoFrame , bitmap w = " + snapShotBitmap[0].getWidth() + " h = "
                + snapShotBitmap[0].getHeight());
            mFunctorContext.setOutputObject(SNAPSHOT, snapShotBitmap[0]);
        } else {
            BloxLog.LogE(TAG, "snapShotVideoFrame , empty bitmap");
        }
    }

    private void recordVideoFrame(final NativeGLFrame glFrame) {
        // Frames arriving before startRecord completes, or after a failed start, are logged and
        // dropped.
        if (!mRecordStarted.get() || mVideoMuxer == null || mEncodeSurface == null) {
            BloxLog.LogE(TAG, "recordVideoFrame failed, status invalid");
            return;
        }

        try {
            mVideoFrameIndex++;
            BloxLog.LogD(TAG, "VIDEO:[encode video] , frameIndex = " + mVideoFrameIndex);
            // The MediaFrame carries no pixels, only the media type and an optional end flag. The
            // image reaches the encoder through the surface render below.
            MediaFrame mediaFrame = new MediaFrame();
            mediaFrame.mediaType = Data.MediaType.VIDEO;
            // The "lastFrame" platform tag marks the end of the video stream for the muxer.
            if ("lastFrame".equals(glFrame.getPlatformTag())) {
                BloxLog.LogW(TAG, "VIDEO:[encode video] , endFrame");
                mediaFrame.type = Data.FrameType.FRAME_TYPE_END;
            }

            mVideoMuxer.encode(mediaFrame);

            //glThread render
            mFunctorContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mRenderer.setContext(mEncodeSurface);
                    mRenderer.render(glFrame.getTextureId(), glFrame.getWidth(), glFrame.getHeight(),
                        glFrame.getTimeStamp(),
                        -1);
                }
            });

        } catch (Throwable e) {
            BloxLog.LogE(TAG, "recordVideoFrame error", e);
        }
    }

    private void recordAudioFrame(BloxAudioFrame audioFrame) {
        if (!mRecordStarted.get() || mVideoMuxer == null) {
            BloxLog.LogE(TAG, "recordAudioFrame failed, status invalid");
            return;
        }

        if (audioFrame.mediaFrame == null) {
            BloxLog.LogE(TAG, "audioFrame invalid");
            return;
        }

        try {
            mAudioFrameIndex++;
            BloxLog.LogD(TAG, "AUDIO:[encode audio] , frameIndex = " + mAudioFrameIndex);
            // End frames are only logged here and are passed to the muxer unchanged.
            if (audioFrame.mediaFrame.isEndFrame()) {
                BloxLog.LogW(TAG, "AUDIO:[encode audio] , endFrame");
            }

            mVideoMuxer.encode(audioFrame.mediaFrame);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "recordAudioFrame error", e);
        }
    }

    private APMVideoMuxerCallback apmVideoMuxerCallback = new APMVideoMuxerCallback() {
        @Override
        public void onStart() {
            BloxLog.LogD(TAG, "onStart");
        }

        @Override
        public void onError(int code, String msg) {
            // Muxer errors come out on the FAILED output with the muxer's own code and message.
            BloxLog.LogD(TAG, "onError , code = " + code + " msg = " + msg);
            notifyError(code, msg);
        }

        @Override
        public void onFinished(final MuxerResult result) {
            BloxLog.LogD(TAG, "onFinished , reslut = " + result);
            // The COMPLETED output carries the file path, set from a queued task rather than
            // directly from this callback.
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    mFunctorContext.setOutputString(COMPLETED, result.filePath);
                }
            });
        }
    };

    private synchronized void startRecord() {
        if (mRecordStarted.get()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "startRecord");
            // stopRecord only stops the muxer, so the muxer from a previous start/stop cycle is
            // released here before a new one is created.
            if (mVideoMuxer != null) {
                mVideoMuxer.release();
                mVideoMuxer = null;
            }

            if (mEncoderParam == null || mMuxerParam == null) {
                BloxLog.LogE(TAG, "param null, start failed , encodeParam = " + mEncoderParam + " muxerParam = "
                    + mMuxerParam);
                return;
            }

            BloxLog.LogD(TAG, "recordParam = " + mEncoderParam + " muxerParam = " + mMuxerParam);

            mVideoMuxer = new VideoMuxerBridge(mEncoderParam, mMuxerParam);
            mVideoMuxer.setMuxerCallback(apmVideoMuxerCallback);
            mVideoMuxer.start();
            // mRecordStarted is set last, so recordVideoFrame never sees a started recording with
            // a null surface.
            mEncodeSurface = mVideoMuxer.getInputSurface();
            mVideoFrameIndex = 0;
            mAudioFrameIndex = 0;
            mRecordStarted.set(true);
        } catch (Throwable e) {
            // mRecordStarted stays false after a failure. While recording is still requested, the
            // next execute tries again and can report -1000 again.
            BloxLog.LogE(TAG, " startRecord error", e);
            notifyError(-1000, "Encoder init error");
        }

        BloxLog.LogD(TAG, "startRecord timeCoast = " + (System.currentTimeMillis() - startTime));
    }

    private synchronized void stopRecord() {
        if (!mRecordStarted.get()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "stopRecord");
            if (mVideoMuxer != null) {
                mVideoMuxer.stop();
                // The flag is cleared only after a successful stop. If stop throws, it stays true
                // and the next execute calls stop again.
                mRecordStarted.set(false);
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "stopRecord, error", e);
            notifyError(-1001, "Encoder stop error");
        }

        BloxLog.LogD(TAG, "stopRecord timeCoast = " + (System.currentTimeMillis() - startTime));
    }

    private void releaseMuxer() {
        BloxLog.LogD(TAG, "release");
        try {
            if (mVideoMuxer != null) {
                mVideoMuxer.release();
                mVideoMuxer = null;
            }

            // Clears the started state even when no muxer exists, so a later START begins from
            // scratch.
            mRecordStarted.set(false);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "release error", e);
            notifyError(-1002, "Encoder release error");
        }
    }

    /**
     * FAILED carries a map with "code" and "msg": -1000 for start, -1001 for stop, -1002 for
     * release, or the muxer's own code from onError.
     */
    private void notifyError(final int code, final String msg) {
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("code", code);
                param.put("msg", msg);
                mFunctorContext.setOutputObject(FAILED, param);
            }
        });
    }
}
