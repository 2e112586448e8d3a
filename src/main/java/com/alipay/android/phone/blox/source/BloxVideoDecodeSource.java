/*
 * Decodes a video file through a demuxer and emits its picture as OES GL texture frames on "VIDEO"
 * and its sound as BloxAudioFrames on "AUDIO", with optional "PROGRESS" and "FAILED" outputs. The
 * "start" and "stop" options are queued, so they run on the functor thread when onExecute drains
 * the queue, as all outputs do. The decoder renders video into a Surface backed by a
 * SurfaceTexture. Its frame-available callback queues a task that latches the image on the GL
 * thread and emits a frame with its matrix, timestamp and render size. When DECODE_NEXT_VIDEO or
 * DECODE_NEXT_AUDIO inputs are wired, a two-party barrier holds the decode callback after each
 * frame until the consumer sends that signal, so decoding advances one frame per signal.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.Surface;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.demuxer.biz.VideoDemuxerBridge;

import java.util.HashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * 媒体源,加载视频文件，通过demuxer输出生产视频和音频帧
 *
 * VIDEO:[decode, notify video] , 从item那里获得verify信号,  onVideoFrameConsumed
 * VIDEO:[decode video]         , 视频真正解码成功,          onVideoFrameDecoded
 * VIDEO:[decode, output video] , 解码成功后，发送输出帧,    outputGLframeRunnable
 *
 * AUDIO:[decode, notify audio] , 从item那里获得verify信号,  onAudioFrameConsumed
 * AUDIO:[decode audio]         , 音频真正解码成功,          onAudioFrameDecoded
 *
 */
public class BloxVideoDecodeSource extends BloxBaseFunctor implements SurfaceTexture.OnFrameAvailableListener{
    private static final String TAG = "BloxVideoDecodeSource";

    private DecoderParameter mParam;                    // 解码参数,解码类型,媒体路径,起始结束时间

    private VideoDemuxerBridge mVideoDemuxer;
    private SurfaceTexture mSurfaceTexture;             // 承接Surface
    private Surface mPreviewSurface;                    // 注册到播放器,用于承接画面
    /**
     * Written on the GL thread by updateSufaceTextureImageRunnable and read by
     * outputGLframeRunnable; it holds SurfaceTexture timestamp units, which are nanoseconds.
     */
    private long mSurfaceTampstamp;                     // 承接的纹理的时间戳
    private boolean mIsLastVideoFrame = false;          // 当前视频帧是否为最后一帧
    /**
     * Set by onFrameAvailable to the current mIsLastVideoFrame; onVideoFrameDecoded queues its own
     * end output only while this is false.
     */
    private boolean mLastVideoFrameSent = false;        // 最后视频帧已经发送

    /**
     * 0 means no texture yet, and release deletes the texture only when the id is positive.
     */
    private int mTextureId = 0;                         // opengl textureId
    private float[] mUVMatrix = new float[16];          // 纹理矩阵
    private int mRenderWidth;                           // 输出分辨率，旋转之后的宽度，
    private int mRenderHeight;                          // 输出分辨率,旋转可能导致宽度和高度变化
    private AudioInfo mAudioInfo;                       // 音频帧信息

    /**
     * Cap on the longer side; outputGLframeRunnable scales both sides by the same factor so that
     * the larger one equals this value.
     */
    private static final int  MAX_RENDER_SIZE = 1920;   // 输出最大分辨率限制
    /**
     * Milliseconds each barrier await waits before it fails with a timeout.
     */
    private static final int  TIME_OUT = 5000;          // 线程阻塞时间

    private long mVideoFrameIndex = 0;                  // 统计用
    private long mAudioFrameIndex = 0;                  // 统计用
    private long mVideoDecodedTime = 0;
    private long mAudioDecodedTime = 0;

    //视频音频同步，尽量保持一帧输入，并且一帧输出
    private final CyclicBarrier mVideoSyncCyclicBarrier = new CyclicBarrier(2);
    /**
     * Each barrier has two parties: the decode callback thread after it delivers a frame, and the
     * functor thread when it pops the matching sync input. Whichever arrives first blocks until
     * the other arrives or TIME_OUT passes.
     */
    private final CyclicBarrier mAudioSyncCyclicBarrier = new CyclicBarrier(2);
    /**
     * When false, the matching barrier is never awaited and decoding runs without waiting for the
     * consumer.
     */
    private boolean mHasVideoSyncTag = false;           // 是否有输入信号
    private boolean mHasAudioSyncTag = false;
    private boolean mHasFailedTag = false;
    private boolean mHasProgressTag = false;

    private static final String VIDEO_SYNC_TAG = "DECODE_NEXT_VIDEO";
    private static final String AUDIO_SYNC_TAG = "DECODE_NEXT_AUDIO";
    private static final String FAILED_TAG = "FAILED";
    private static final String PROGRESS_TAG = "PROGRESS";

    @Override
    protected boolean onInitialize(FunctorContext functorContext) {

        // The wiring flags are computed only here and are not refreshed later.
        mHasVideoSyncTag = functorContext.inputEntryNum(VIDEO_SYNC_TAG) > 0;
        mHasAudioSyncTag = functorContext.inputEntryNum(AUDIO_SYNC_TAG) > 0;
        mHasFailedTag = functorContext.outputEntryNum(FAILED_TAG) > 0;
        mHasProgressTag = functorContext.outputEntryNum(PROGRESS_TAG) > 0;
        BloxLog.LogD(TAG, "videoSyncTag = " + mHasVideoSyncTag + "audioSyncTag = " + mHasAudioSyncTag +
                " failedTag = " + mHasFailedTag + " progressTag = " + mHasProgressTag
        );
        return true;
    }

    @Override
    protected boolean onExecute(FunctorContext functorcontext) {
        excuteQueueTask();

        // Popping a sync signal makes the functor thread itself wait on the barrier, up to
        // TIME_OUT, until the decode thread delivers a frame, so this pass can block.
        if(mHasVideoSyncTag && mFunctorContext.popInput(VIDEO_SYNC_TAG,0)){
            onVideoFrameConsumed();
        }

        if(mHasAudioSyncTag && mFunctorContext.popInput(AUDIO_SYNC_TAG,0)){
            onAudioFrameConsumed();
        }

        return true;
    }

    @Override
    protected boolean onUninitialize(FunctorContext functorcontext){
        release();
        return true;
    }

    //设置参数
    @Override
    protected void onSetOption(String key, Object value){
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        // start and stop run later from the queue on the functor thread; config is stored at once
        // and read by the next startDecode.
        if("start".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    startDecode();
                }
            });
        }else if("stop".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    stopDecode();
                }
            });
        }else if("config".equals(key) && value instanceof DecoderParameter){
            mParam = (DecoderParameter)value;
        }
    }

    private synchronized void startDecode(){
        try {
            BloxLog.LogD(TAG, "startDecode decodeParam = " + mParam);

            // Rejects a missing config, a negative start, an empty path, or startPos >= endPos
            // unless both are 0. For example, 0/0 passes and decodes the whole file, 5/5 and 8/3
            // fail, and 2/10 passes with a cut section.
            if (mParam == null ||  mParam.startPos < 0 || (mParam.startPos >= mParam.endPos && (mParam.startPos != 0 || mParam.endPos != 0)) || TextUtils.isEmpty(mParam.videoPath)) {
                BloxLog.LogE(TAG, "startDecode decodeParam invalid");
                notifyError(-1000, "Decoder init error");
                return;
            }

            // The texture, SurfaceTexture and Surface are created on the first start and reused by
            // later starts; the texture name is generated on the GL thread, which holds the GL
            // context.
            if (mSurfaceTexture == null) {
                int[] textures = new int[1];
                mFunctorContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GLES20.glGenTextures(1, textures, 0);
                    }
                });
                mTextureId = textures[0];
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mSurfaceTexture.setOnFrameAvailableListener(this);
                mPreviewSurface = new Surface(mSurfaceTexture);
                Matrix.setIdentityM(mUVMatrix, 0);
            }

            // The demuxer reads the file and renders video into mPreviewSurface; the handle type
            // comes from the config.
            DemuxerParam demuxParam = DemuxerParam.create();
            demuxParam.setDataSource(mParam.videoPath);
            demuxParam.setOutputSurface(mPreviewSurface);
            demuxParam.decodeTransmitType(Data.TransmitType.AUDIO);
            demuxParam.decodeHandleType(mParam.handleType.value);

            // Only a range of positive length is passed on, so the 0/0 case that passed validation
            // lands in the else branch.
            if (mParam.startPos >= 0 && mParam.endPos > mParam.startPos) {
                demuxParam.setCutSection(mParam.startPos, mParam.endPos);
            } else {
                BloxLog.LogW(TAG, "startDecode , no section set");
            }

            // A demuxer from a previous start is released before it is replaced, so a restart
            // needs no stop first.
            if (mVideoDemuxer != null) {
                mVideoDemuxer.release();
                mVideoDemuxer = null;
            }
            mVideoDemuxer = new VideoDemuxerBridge(demuxParam);
            mVideoDemuxer.setDemuxerCallback(mAPMDemuxerCallback);

            VideoInfo videoInfo = mVideoDemuxer.getVideoInfo();
            // At 90 or 270 degrees of either sign, width and height swap; for example, a 1920x1080
            // stream at rotation 90 gives a 1080x1920 render size.
            boolean isRotated = Math.abs(videoInfo.rotation) == 90 || Math.abs(videoInfo.rotation) == 270;
            mRenderWidth = isRotated ? videoInfo.height : videoInfo.width;
            mRenderHeight = isRotated ? videoInfo.width : videoInfo.height;

            BloxLog.LogD(TAG, "startDecode videoInfo = " + videoInfo);
            // Audio info comes from the file's sample rate and channel count, and the frame
            // counters restart for this run.
            mAudioInfo = new AudioInfo(videoInfo.sampleRate, videoInfo.numberOfChannel, 1.0f);
            mVideoFrameIndex = 0;
            mAudioFrameIndex = 0;

            // Runs after the callback, render size and audio info are set, since the callbacks
            // read them.
            mVideoDemuxer.executeDemuxer();
        }catch (Throwable t){
            BloxLog.LogE(TAG,"startDecode error",t);
            notifyError(-1001, "Decoder start error");
        }
    }

    /**
     * Releases only the demuxer; the surface and texture stay for a later start.
     */
    private synchronized void stopDecode(){
        BloxLog.LogD(TAG,"stopDecode");
        try{
            if (mVideoDemuxer != null) {
                mVideoDemuxer.release();
                mVideoDemuxer = null;
            }
        }catch (Throwable t){
            BloxLog.LogE(TAG,"stopDecode error",t);
        }
    }

    /**
     * Tears down the demuxer, then the SurfaceTexture and Surface, then the GL texture; the frame
     * listener is detached first so that no further frame callbacks queue outputs.
     */
    private synchronized void release(){
        try{
            BloxLog.LogD(TAG,"release");

            if(mVideoDemuxer != null){
                mVideoDemuxer.release();
                mVideoDemuxer = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.setOnFrameAvailableListener(null);
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }

            if (mTextureId > 0) {
                mFunctorContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Deleted on the GL thread, the same thread that created it.
                        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                    }
                });
            }
        }catch (Throwable t){
            BloxLog.LogE(TAG,"release error",t);
        }
    }

    private APMDemuxerCallback mAPMDemuxerCallback = new APMDemuxerCallback() {
        @Override
        public void onDemuxerFrameAvailable(MediaFrame result) {
            // Dispatches by media type; a null result is only logged, and frames of other types
            // are ignored.
            if(result == null){
                BloxLog.LogE(TAG,"onDemuxerFrameAvailablee result empty");
            }
            else if (result.mediaType == Data.MediaType.AUDIO) {
                onAudioFrameDecoded(result);

            } else if (result.mediaType == Data.MediaType.VIDEO) {
                onVideoFrameDecoded(result);
            }
        }
        @Override
        public void onError(int code, String msg) {
            BloxLog.LogD(TAG,"onError code = " + code + " msg = " + msg);
            notifyError(code, msg);
        }

        @Override
        public void onStart(VideoInfo videoInfo) {
            BloxLog.LogD(TAG,"onStart , videoInfo = " + videoInfo);
        }

        @Override
        public void onProgress(final float percent) {
            // Dropped at once when no PROGRESS output is wired; otherwise the percent is emitted
            // from the functor thread.
            if(!mHasProgressTag){
                return ;
            }
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    mFunctorContext.setOutputFloat(PROGRESS_TAG, percent);
                }
            });
        }
    };

    private void notifyError(final int code, final String msg){
        // Errors are dropped without a log when no FAILED output is wired; otherwise a map with
        // "code" and "msg" is emitted later from the queue.
        if(!mHasFailedTag){
            return;
        }
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String,Object> errorMap = new HashMap<String, Object>();
                errorMap.put("code", code);
                errorMap.put("msg", msg);
                mFunctorContext.setOutputObject(FAILED_TAG, errorMap);
            }
        });
    }

    // 音频真正解码成功
    private void onAudioFrameDecoded(final MediaFrame result){
        try {
            // Runs on the demuxer callback thread. The frame is queued for output, and the thread
            // then waits on the audio barrier for the consumer's DECODE_NEXT_AUDIO signal, which
            // holds back the next audio frame.
            mAudioFrameIndex++;
            BloxLog.LogD(TAG, "AUDIO:[decode audio] , frameIndex = " + mAudioFrameIndex);
            mAudioDecodedTime = System.currentTimeMillis();
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    if (mAudioInfo == null) {
                        BloxLog.LogE(TAG, "mAudioInfo is empty");
                    }
                    // If mAudioInfo is null, the error is logged and the frame is still emitted.
                    mFunctorContext.setOuputAudioFrame("AUDIO", new BloxAudioFrame(result, mAudioInfo));
                }
            });
            if(mHasAudioSyncTag) {
                mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
            }

        }catch (Throwable e){
            BloxLog.LogE(TAG, "onAudioFrameDecoded AudioFrame, exception", e);
            // On a timeout or interrupt, the barrier is reset so the next await starts a fresh
            // cycle; a functor thread still waiting gets a broken-barrier exception, which the
            // consume methods only log.
            mAudioSyncCyclicBarrier.reset();
        }
    }

    // 视频真正解码成功
    private void onVideoFrameDecoded(final MediaFrame videoFrame){
        try {
            // The frame's data is not emitted here: the picture reaches the output through the
            // SurfaceTexture, and this callback only records the end flag and waits on the video
            // barrier.
            mVideoFrameIndex++;
            mIsLastVideoFrame = videoFrame.isEndFrame();
            mVideoDecodedTime = System.currentTimeMillis();
            BloxLog.LogD(TAG, "VIDEO:[decode video] , frameIndex = " + mVideoFrameIndex);
            // If the end frame is decoded while mLastVideoFrameSent is still false, an output is
            // also queued from here, and it carries the "lastFrame" tag.
            if(mIsLastVideoFrame && !mLastVideoFrameSent) {
                BloxLog.LogW(TAG, "onVideoFrameDecoded， video EndFrame");
                addQueueTask(outputGLframeRunnable);
            }
            if(mHasVideoSyncTag)
                mVideoSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);

        }catch (Throwable e){
            BloxLog.LogE(TAG, "onVideoFrameDecoded videoFrame,  exception", e);
            mVideoSyncCyclicBarrier.reset();
        }
    }

    // 从item那里获得verify信号，onAudioFrameConsumed
    private void onAudioFrameConsumed() {
        try{
            // The time since the last decoded audio frame is only logged.
            long second = System.currentTimeMillis() - mAudioDecodedTime;
            BloxLog.LogD(TAG, "AUDIO:[decode, notify audio] , frameIndex = " + mAudioFrameIndex + " frameTimeCoast = " + second);

            // Pairs with the await in onAudioFrameDecoded; when both sides arrive, the decode
            // thread is released for the next frame.
            if(mHasAudioSyncTag)
                mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
        }catch (Throwable t){
            BloxLog.LogW(TAG, "onAudioFrameConsumed, await excetpion : " + t);
        }
    }

    private void onVideoFrameConsumed() {
        try{
            long second = System.currentTimeMillis() - mVideoDecodedTime;
            BloxLog.LogD(TAG, "VIDEO:[decode, notify video] , frameIndex = " + mVideoFrameIndex + " frameTimeCoast = " + second);
            if(mHasVideoSyncTag)
                mVideoSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
        }catch (Throwable t){
            BloxLog.LogE(TAG, "onAudioFrameConsumed, await excetpion : " + t);
        }
    }

    // 收集视频帧，交给任务队列输出
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Copies the current end flag before it queues the output, which marks the end frame as
        // sent for onVideoFrameDecoded.
        mLastVideoFrameSent = mIsLastVideoFrame; // 发送锁
        addQueueTask(outputGLframeRunnable);
    }

    // 从Surface中收集一帧底层opengl-GLES11Ext.GL_TEXTURE_EXTERNAL_OES数据,发送到opengl线程
    private Runnable outputGLframeRunnable = new Runnable() {
        @Override
        public void run() {
            // Latches the newest image on the GL thread, which updates mUVMatrix and
            // mSurfaceTampstamp for the frame built below.
            mFunctorContext.runOnGLThread(updateSufaceTextureImageRunnable);

            int width = mRenderWidth;
            int height = mRenderHeight;
            // Scales by the longer side: 3840x2160 gives a scale of 2.0 and an output of
            // 1920x1080, and sizes within 1920 are left unchanged.
            if (width > MAX_RENDER_SIZE || height > MAX_RENDER_SIZE) {
                float scale = (float) Math.max(width, height) / MAX_RENDER_SIZE;
                width = (int) (width / scale);
                height = (int) (height / scale);
            }

            NativeGLFrame GlFrame = new NativeGLFrame();
            GlFrame.setTimeStamp(mSurfaceTampstamp);
            GlFrame.setUVMatrix(mUVMatrix);
            GlFrame.setWidth(width);
            GlFrame.setHeight(height);
            GlFrame.setTextureId(mTextureId);
            // The final frame carries the platform tag "lastFrame", and all other frames carry an
            // empty tag.
            GlFrame.setPlatformTag(mIsLastVideoFrame ? "lastFrame" : "");

            BloxLog.LogD(TAG, "VIDEO:[decode, output video] , frameIndex = " + mVideoFrameIndex);
            mFunctorContext.setOuputOESGLFrame("VIDEO", GlFrame);
        }
    };

    private Runnable updateSufaceTextureImageRunnable = new Runnable() {
        @Override
        public void run() {
            // A queued latch can run after release has cleared the SurfaceTexture; the null check
            // then skips it, and the previous matrix and timestamp stay in place.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mUVMatrix);
                mSurfaceTampstamp  = mSurfaceTexture.getTimestamp();
            }
        }
    };
}
