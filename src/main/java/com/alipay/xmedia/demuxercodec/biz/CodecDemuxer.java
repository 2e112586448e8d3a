/*
 * Runs one audio and one video demuxer on its own handler, turning each public call into a queued
 * message so that init, the demux loop and release are handled by DeMuxerHandler. The constructor
 * posts the init step at once, and getVideoInfo blocks until that step has run. executeDemuxer
 * then starts a loop that steps both tracks until each reports it has finished decoding. Frames,
 * progress, start and errors from both tracks pass through one internal callback to the caller's
 * callback, and an error also triggers a report and a queued release.
 */
package com.alipay.xmedia.demuxercodec.biz;

import android.os.Message;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.demuxercodec.biz.impl.AudioDemuxer;
import com.alipay.xmedia.demuxercodec.biz.impl.EmptyDemuxer;
import com.alipay.xmedia.demuxercodec.biz.impl.IMediaDemuxer;
import com.alipay.xmedia.demuxercodec.biz.impl.TransmitDemuxer;
import com.alipay.xmedia.demuxercodec.biz.impl.VideoDemuxer;
import com.alipay.xmedia.demuxercodec.biz.report.DemuxerReport;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.APMVideoDemuxer;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.MediaHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过MediaCodec 来进行解复用操作
 *
 */
public class CodecDemuxer implements APMVideoDemuxer {

    private static final Logger mLogger = ExtractorUtils.getLogger(CodecDemuxer.class.getSimpleName());


    /**
     * Message codes that DeMuxerHandler.handleMessage dispatches to init, realStart and the
     * release steps.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_DEMUXER = 2;
    private static final int MSG_RELEASE = 3;

    /**
     * Set on the caller's thread and read by Inner while the handler runs the steps. A callback
     * set after init has run misses onStart, because onStart fires inside init.
     */
    private volatile APMDemuxerCallback mDemuxerCallback;

    private final Object mLock = new Object();
    /**
     * Becomes true once init has run, whether it succeeded or failed; getVideoInfo waits on mLock
     * for it.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);


    private MediaHandler mDemuxerHandler;
    private final DemuxerParam mDemuxerParam;

    /**
     * Both stay null if init threw before creating them, which makes realStart return without
     * doing anything.
     */
    private IMediaDemuxer mAudioMuxer;
    private IMediaDemuxer mVideoMuxer;
    /**
     * One VideoInfo filled by both demuxers, so it carries the properties of each supported track
     * plus the handle type derived from which tracks are supported.
     */
    private VideoInfo mVideoInfo;

    private Inner mInnerCallback = new Inner();
    /**
     * Stops realStart from running twice; realRelease clears it.
     */
    private AtomicBoolean hasStarted = new AtomicBoolean(false);

    private DemuxerReport mReport = DemuxerReport.create();

    public CodecDemuxer(DemuxerParam demuxerParam) {
        this.mDemuxerParam = demuxerParam;
        // Appending the current time gives each instance a distinct handler name.
        mDemuxerHandler = new DeMuxerHandler("xmedia_demuxer" + System.currentTimeMillis());
        mDemuxerHandler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * 初始化
     */
    private void init() {
        boolean failed = false;
        try {
            mAudioMuxer = obtainAudioDemuxer();
            mVideoMuxer = new VideoDemuxer(mDemuxerParam);

            mAudioMuxer.setDemuxerCallback(mInnerCallback);
            mVideoMuxer.setDemuxerCallback(mInnerCallback);

            mVideoInfo = new VideoInfo();
            mAudioMuxer.assignProperity(mVideoInfo);
            mVideoMuxer.assignProperity(mVideoInfo);
            mVideoInfo.assignHandleType(mAudioMuxer.support(), mVideoMuxer.support());

            mInnerCallback.onStart(mVideoInfo);
            mReport.markParam(mDemuxerParam);
        } catch (Exception e) {
            mLogger.e(e, "failed to init~");
            failed = true;
        } finally {
            // Also after a failed init, so getVideoInfo returns (null) instead of waiting for ever.
            // isInit is set before notifyAll under mLock, so a woken getVideoInfo caller sees true
            // on its recheck.
            isInit.compareAndSet(false, true);
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
        // Reported once the getVideoInfo caller is woken: the error's receiver may need a lock
        // that caller holds while it waits.
        if (failed) {
            mInnerCallback.onError(-2, "failed to init");
        }
    }

    /**
     * A VIDEO handle type gets an EmptyDemuxer in place of audio. Any other type gets a
     * TransmitDemuxer when decodeTransmitAudio() is true, or an AudioDemuxer otherwise.
     */
    private IMediaDemuxer obtainAudioDemuxer() throws IOException {
        switch (mDemuxerParam.decodeHandleType()) {
            case VIDEO:
                return new EmptyDemuxer(mDemuxerParam);

            default:
                if (mDemuxerParam.decodeTransmitAudio()) {
                    return new TransmitDemuxer(mDemuxerParam);
                } else {
                    return new AudioDemuxer(mDemuxerParam);
                }
        }
    }


    @Override
    public void executeDemuxer() {
        mDemuxerHandler.sendEmptyMessage(MSG_DEMUXER);
    }

    @Override
    public void setDemuxerCallback(APMDemuxerCallback callback) {
        this.mDemuxerCallback = callback;
    }

    /**
     * Blocks the calling thread until init has run and swallows interrupts, so it must not be
     * called from the handler's own handleMessage, where init could never run. Returns null if
     * init failed before the VideoInfo was created.
     */
    @Override
    public VideoInfo getVideoInfo() {
        synchronized (mLock) {
            while (!isInit.get()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mVideoInfo;
    }

    /**
     * Runs inside handleMessage, so the handler cannot take a release message until this loop
     * returns.
     */
    private void realStart() {
        if (mVideoMuxer != null && mAudioMuxer != null) {
            if (!hasStarted.compareAndSet(false, true)) {
                mLogger.d("has started,but not finished~");
                return;
            }

            mVideoMuxer.start();
            mAudioMuxer.start();
            mReport.markStart();

            try {
                //使用解码的方式来进行输出
                while (!(mVideoMuxer.finishDemuxer() && mAudioMuxer.finishDemuxer())) {
                    calProgress();

                    boolean isVideoContinue = (mVideoMuxer.finishDemuxer()) || mVideoMuxer.doDemuxer();

                    boolean isAudioContinue = (mAudioMuxer.finishDemuxer() || mAudioMuxer
                            .doDemuxer());

                    if (isAudioContinue && isVideoContinue) {
                        continue;
                    }

                    // Pauses for up to 10 ms instead of spinning when either track made no
                    // progress.
                    synchronized (this) {
                        try {
                            this.wait(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Throwable t) {
                // Any throw from either track ends the loop. onError reports code -3 and queues a
                // release, so neither the success report nor the final progress follows.
                mLogger.e(t, "in doing fail~");
                mInnerCallback.onError(-3, "in doing fail");
                return;
            }

            // The report carries the last computed percent. Progress is then forced to 1, because
            // calProgress runs before each round's work and may never reach 1.
            report(0);
            mInnerCallback.onProgress(1);

            mLogger.d("doDemuxer is finished~true");
        }
    }

    /**
     * Last progress value sent; calProgress forwards only changes, and the release step resets it
     * to 0.
     */
    protected float mCurProgress = 0;

    /**
     * After a failed init a track may be null and getInfo would throw, so every failure here is
     * only logged and cannot disturb the error or success path.
     */
    private void report(int resultCode) {
        try {
            mReport.markDemuxerInfo(mAudioMuxer.getInfo(), mVideoMuxer.getInfo());
            mReport.markPercent(mCurProgress);
            mReport.report(resultCode);
        } catch (Throwable ex) {
            mLogger.e(ex, "failed to report>");
        }
    }

    private void calProgress() {
        // Both tracks share one progress value. For example, audio 2 s of a 10 s need plus video 3
        // s of 10 s gives 5/20 = 0.25. An unsupported track adds 0 to both sums. The sample that
        // ends a cut lies past it, so the sum can pass the need: capped at 1, the final 1 after.
        float total_duration = (mAudioMuxer.getCurDuration() + mVideoMuxer.getCurDuration());
        float total_need = (mAudioMuxer.getNeedDuration() + mVideoMuxer.getNeedDuration());

        float percent = Math.min(1f, total_duration * 1.0f / total_need);
        if (Float.compare(mCurProgress, percent) != 0) {
            mCurProgress = percent;
            mInnerCallback.onProgress(mCurProgress);
        }

    }

    @Override
    public void release() {
        mDemuxerHandler.sendEmptyMessage(MSG_RELEASE);
    }

    /**
     * Releases each track that was created; either may be null after a failed init.
     */
    private void realRelease() {
        mLogger.d("releaseRelease~");
        hasStarted.compareAndSet(true, false);

        if (mAudioMuxer != null) {
            mAudioMuxer.release();
        }
        if (mVideoMuxer != null) {
            mVideoMuxer.release();
        }
    }

    private class DeMuxerHandler extends MediaHandler {
        public DeMuxerHandler(String name) {
            super(name);
        }

        @Override
        public void handleMessage(Message msg) {
            mLogger.d("handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_INIT:
                    init();
                    break;
                case MSG_DEMUXER:
                    realStart();
                    break;

                case MSG_RELEASE:
                    try {
                        realRelease();
                        mCurProgress = 0;
                        // The handler itself is released last, after both tracks; any throw in
                        // these steps is only logged.
                        mDemuxerHandler.release();
                    } catch (Throwable e) {
                        mLogger.d("~release");
                    }
                    break;
            }

        }
    }

    /**
     * Reads mDemuxerCallback on every event, so a callback set after construction still receives
     * all later events.
     */
    private class Inner extends APMDemuxerCallback {
        @Override
        public void onStart(VideoInfo videoInfo) {
            super.onStart(videoInfo);
            mLogger.d("onStart~" + videoInfo);
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onStart(videoInfo);
            }
        }

        @Override
        public void onDemuxerFrameAvailable(MediaFrame frame) {
            if (frame.isEndFrame()) {
                mLogger.d("onDemuxerFrameAvailable ~" + frame.mediaType);
            }

            if (mDemuxerCallback != null) {
                mDemuxerCallback.onDemuxerFrameAvailable(frame);
            }
        }


        @Override
        public void onError(int code, String msg) {
            // Reports first, while the tracks' info is still intact. release() only queues
            // MSG_RELEASE, so when this runs on the handler the caller hears of the error before
            // the tracks are torn down.
            report(code);
            release();
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onError(code, msg);
            }
        }


        @Override
        public void onProgress(float percent) {
            mLogger.d("onProgress=" + percent * 100 + "%");
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onProgress(percent);
            }
        }


    }

}
