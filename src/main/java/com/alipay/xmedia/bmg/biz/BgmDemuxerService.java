/*
 * Runs a BgmDemuxer on a message handler named xmedia_demuxer and forwards its events to a
 * callback set by the caller. The constructor queues MSG_INIT, which builds the demuxer and reads
 * its bgm info. executeDemuxer queues MSG_DEMUXER, whose handler loops over doDemuxer until
 * finishDemuxer is true. getBgmInfo blocks other threads until init has run, and demuxer errors
 * pass through Inner, which releases the service before passing them on.
 */
package com.alipay.xmedia.bmg.biz;

import android.os.Message;

import com.alipay.xmedia.bmg.api.APMBgmDemuxer;
import com.alipay.xmedia.bmg.api.APMBgmDemuxerCallback;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.utils.MediaHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class BgmDemuxerService implements APMBgmDemuxer {

    private static final int MSG_INIT = 1;
    private static final int MSG_DEMUXER = 2;
    private static final int MSG_RELEASE = 3;

    private static final Logger mLogger = BgmUtils.getBgmLogger(BgmDemuxerService.class.getSimpleName());

    private BgmDemuxer mAudioMuxer;


    private MediaHandler mDemuxerHandler;


    /**
     * Volatile because it may be set from any thread and is read on the handler whenever an event
     * is forwarded.
     */
    private volatile APMBgmDemuxerCallback mDemuxerCallback;
    private final BgmParam mDemuxerParam;
    private final Object mLock = new Object();
    /**
     * Set true once init finishes, whether or not it succeeded; this is the condition getBgmInfo
     * waits on.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);


    private Inner mInnerCallback = new Inner();
    private BgmInfo mVideoInfo;
    /**
     * Stops a repeated executeDemuxer from starting a second demux loop; realRelease clears it.
     */
    private AtomicBoolean hasStarted = new AtomicBoolean(false);

    protected float mCurProgress = 0f;

    public BgmDemuxerService(BgmParam param) {
        mDemuxerParam = param;

        mDemuxerHandler = new DeMuxerHandler("xmedia_demuxer");
        // MSG_INIT is queued here, ahead of any MSG_DEMUXER from executeDemuxer, so init comes
        // before the demux loop.
        mDemuxerHandler.sendEmptyMessage(MSG_INIT);

    }

    private void init() {
        try {
            mAudioMuxer = new BgmDemuxer(mDemuxerParam);
            mAudioMuxer.setDemuxerCallback(mInnerCallback);
            mVideoInfo = new BgmInfo();
            mAudioMuxer.assignBgmProperity(mVideoInfo);
            mInnerCallback.onStart(mVideoInfo);
        } catch (Exception e) {
            mLogger.e(e, "failed to init~");
            // Inner.onError also releases the service; mVideoInfo stays null if the demuxer could
            // not be built.
            mInnerCallback.onError(-2, "failed to init");
        } finally {
            // Also after a failed init, so getBgmInfo returns (null) instead of waiting for ever.
            // isInit is set before notifyAll so waiters in getBgmInfo leave their loop.
            isInit.compareAndSet(false, true);
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    @Override
    public void executeDemuxer() {
        mDemuxerHandler.sendEmptyMessage(MSG_DEMUXER);
    }


    @Override
    public void setDemuxerCallback(APMBgmDemuxerCallback callBack) {
        this.mDemuxerCallback = callBack;
    }


    /**
     * Blocks the handler until decoding ends or release is called, so any message queued behind it
     * waits until then.
     */
    private void realStart() {

        if (null == mAudioMuxer) {
            return;
        }
        if (!hasStarted.compareAndSet(false, true)) {
            mLogger.d("has started,but not finished~");
            return;
        }
        mAudioMuxer.start();

        try {
            while (!mAudioMuxer.finishDemuxer()) {
                calProgress();
                if (!mAudioMuxer.doDemuxer()) {
                    // With no progress, it sleeps up to 10 ms before polling again.
                    synchronized (this) {
                        try {
                            this.wait(10L);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any throw from the codec or extractor ends the loop and is reported as error -3.
            mLogger.e(e, "in doing fail~");
            mInnerCallback.onError(-3, "in doing fail");
            return;
        }
        report(0);
        mLogger.d("doDemuxer is finished~");
    }

    @Override
    public void release() {
        mLogger.d("release ~");
        try {
            realRelease();
            mCurProgress = 0f;
            mDemuxerHandler.release();
        } catch (Throwable e) {
            mLogger.e(e, "try release except~");
        }
    }

    @Override
    public BgmInfo getBgmInfo() {
        synchronized (mLock) {
            // The flag is rechecked after each wake, so a spurious wakeup or a swallowed interrupt
            // does not return early.
            while (!isInit.get()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mVideoInfo;
    }

    private void realRelease() {


        mLogger.d("releaseRelease~");

        hasStarted.compareAndSet(true, false);

        if (null != mAudioMuxer) {
            mAudioMuxer.release();
        }

    }

    private class Inner extends APMBgmDemuxerCallback {

        @Override
        public void onStart(BgmInfo bgmInfo) {
            super.onStart(bgmInfo);
            mLogger.d("onStart~" + bgmInfo);
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onStart(bgmInfo);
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
        public void onError(int errorCode, String msg) {
            // The service reports and releases itself before the outside callback sees the error.
            BgmDemuxerService.this.report(errorCode);
            BgmDemuxerService.this.release();
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onError(errorCode, msg);
            }
        }

        @Override
        public void onProgress(float progress) {
            mLogger.d("onProgress=" + (progress * 100f) + "%");
            if (mDemuxerCallback != null) {
                mDemuxerCallback.onProgress(progress);
            }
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
                        mCurProgress = 0f;
                        mDemuxerHandler.release();
                    } catch (Throwable e) {
                        mLogger.d("~release");
                    }
                    break;
            }
        }
    }

    private void calProgress() {
    }

    private void report(int errorCode) {
    }


}
