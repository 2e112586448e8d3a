/*
 * Decodes a background-music track with BgmDemuxerService and emits each decoded audio frame on
 * the "AUDIO" output. The "start" and "stop" options are queued and run during onExecute, while
 * "config" stores the BgmParam that the next start uses. Demuxer callbacks push frames, progress
 * and errors into the same task queue. When a DECODE_NEXT_AUDIO input is wired, the thread that
 * delivers each frame waits at a two-party barrier until onExecute pops that input and arrives at
 * the barrier too. This paces decoding to consumption.
 */
package com.alipay.android.phone.blox.source;

import android.text.TextUtils;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.bmg.api.APMBgmDemuxerCallback;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.bmg.biz.BgmDemuxerService;
import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.util.HashMap;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BloxAudioDecodeSource extends BloxBaseFunctor {
    private static final String TAG = "BloxAudioDecodeSource";
    private static final String SYNC_TAG = "DECODE_NEXT_AUDIO";
    private static final String PROGRESS_TAG = "PROGRESS";
    private static final String FAILED_TAG = "FAILED";

    /**
     * Set once in onInitialize from whether each entry is wired. They decide whether barrier
     * pacing, progress output and failure output happen at all.
     */
    private boolean mHasSyncTag = false;
    private boolean mHasFailTag = false;
    private boolean mHasProgressTag = false;


    private BgmDemuxerService mAudioDemuxer;

    /**
     * Incremented on the frame-callback thread and used only in log lines.
     */
    private long mAudioFrameIndex = 0;
    private BgmParam mParam;

    private AudioInfo mAudioInfo;

    /**
     * Wall-clock time of the latest decoded frame. onAudioFrameConsumed subtracts it to log how
     * long the consumer took.
     */
    private long mAudioDecodedTime = 0;

    /**
     * Milliseconds either side waits at the barrier. After a timeout the await throws and leaves
     * the barrier broken, which resetBrokenBarrier clears.
     */
    private final static int TIME_OUT = 5000;
    /**
     * The producer (awaitAudioProducer) and the consumer (awaitAudioConsumer) are the two parties.
     * Example: frame 3 decoded at t waits here, the sync input is popped at t+40, both pass, and
     * the log shows frameTimeCoast = 40.
     */
    private final CyclicBarrier mAudioSyncCyclicBarrier = new CyclicBarrier(2);

    @Override
    protected boolean onInitialize(FunctorContext functorContext) {
        // A count above zero means the graph wired that entry.
        mHasSyncTag = functorContext.inputEntryNum(SYNC_TAG) > 0;
        mHasProgressTag = functorContext.outputEntryNum(PROGRESS_TAG) > 0;
        mHasFailTag = functorContext.outputEntryNum(FAILED_TAG) > 0;
        BloxLog.LogD(TAG, "syncTag = " + mHasSyncTag + " failedTag = " + mHasFailTag + " progressTag = " + mHasProgressTag);
        return true;
    }

    @Override
    protected boolean onExecute(FunctorContext functorContext) {
        // execute all task
        excuteQueueTask();

        // read feed back flag
        if(mHasSyncTag && mFunctorContext.popInput(SYNC_TAG,0)) {
            // Reads from the mFunctorContext field, not the parameter. A popped value releases the
            // waiting producer.
            onAudioFrameConsumed();
        }

        return true;
    }

    private void onAudioFrameConsumed() {
        try {
            long frameTimeCoast = System.currentTimeMillis()- mAudioDecodedTime;
            BloxLog.LogD(TAG,"AUDIO:[decode, notify audio] , frameIndex = " + mAudioFrameIndex + " frameTimeCoast = " + frameTimeCoast);
            awaitAudioConsumer();
        } catch (Throwable e) {
            BloxLog.LogW(TAG,"onAudioFrameConsumed, await excetpion : "+e);
        }
    }

    @Override
    protected boolean onUninitialize(FunctorContext functorContext) {
        // Releases the demuxer directly rather than through the queue.
        release();
        return true;
    }

    @Override
    protected void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        // Start and stop run on a later onExecute pass, not on the caller's thread. Config takes
        // effect at once, so a config set before start is seen by the queued start. A non-BgmParam
        // config value is ignored.
        if ("start".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    startDecode();
                }
            });
        } else if ("stop".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    stopDecode();
                }
            });
        } else if ("config".equals(key)) {
            if (value instanceof BgmParam) {
                mParam = (BgmParam) value;
            }
        }
    }


    /**
     * Synchronized with startDecode and stopDecode so that releasing and replacing the demuxer
     * never interleave.
     */
    synchronized private void release() {
        try {
            BloxLog.LogD(TAG, "release");
            if (mAudioDemuxer != null) {
                mAudioDemuxer.release();
                mAudioDemuxer = null;
            }
        } catch (Throwable throwable){
            BloxLog.LogE(TAG, "release error", throwable);
        }
    }

    synchronized private void startDecode() {
        try {
            BloxLog.LogD(TAG, "startDecode decodeParam = " + mParam);
            // A missing param or empty path reports -1000 and returns before the old demuxer is
            // touched.
            if (mParam == null || TextUtils.isEmpty(mParam.bgmPath())) {
                BloxLog.LogE(TAG, "startDecode decodeParam invalid");
                notifyError(-1000, "Decoder init error");
                return;
            }
            // Releases any earlier demuxer so that a repeated start leaves only one running.
            if (mAudioDemuxer != null) {
                mAudioDemuxer.release();
                mAudioDemuxer = null;
            }
            mAudioDemuxer = new BgmDemuxerService(mParam);
            mAudioDemuxer.setDemuxerCallback(mAPMBgmDemuxerCallback);
            mAudioDemuxer.executeDemuxer();
            BgmInfo bgmInfo = mAudioDemuxer.getBgmInfo();
            // mAudioInfo stays null until this line. Frame tasks that run earlier log an error but
            // still output a frame.
            mAudioInfo = new AudioInfo(bgmInfo.sampleRate, bgmInfo.numberOfChannel, 1.0f);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "startDecode error", e);
            // Any throwable during setup, including a null bgmInfo, is reported as -1001.
            notifyError(-1001, "Decoder start error");
        }
    }

    synchronized private void stopDecode() {
        BloxLog.LogD(TAG, "stopDecode");
        try {
            if (mAudioDemuxer != null) {
                mAudioDemuxer.release();
                mAudioDemuxer = null;
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "stopDecode error", e);
        }
    }


    private APMBgmDemuxerCallback mAPMBgmDemuxerCallback = new APMBgmDemuxerCallback() {
        @Override
        public void onStart(BgmInfo bgmInfo) {
            BloxLog.LogD(TAG, "onStart , bgmInfo = " + bgmInfo);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            BloxLog.LogD(TAG, "onError code = " + errorCode + " msg = " + errorMsg);
            notifyError(errorCode, errorMsg);
        }

        @Override
        public void onProgress(final float percent) {
            // Progress is dropped unless the PROGRESS output is wired. The percent is emitted
            // later from the queue.
            if(mHasProgressTag) {
                addQueueTask(new Runnable() {
                    @Override
                    public void run() {
                        mFunctorContext.setOutputFloat(PROGRESS_TAG, percent);
                    }
                });
            }
        }

        @Override
        public void onDemuxerFrameAvailable(MediaFrame result) {
            if (result == null) {
                BloxLog.LogE(TAG, "onDemuxerFrameAvailablee result empty");
                return;
            }
            // Null frames are logged and dropped. Frames that are not audio are ignored silently.
            if(result.mediaType == Data.MediaType.AUDIO) {
                onAudioFrameDecoded(result);
            }
        }
    };

    private void notifyError(final int errorCode, final String errorMsg) {
        // Errors are discarded unless FAILED is wired. Otherwise a map with "code" and "msg" is
        // emitted on the next execute pass.
        if(mHasFailTag) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("code", errorCode);
                    map.put("msg", errorMsg);
                    mFunctorContext.setOutputObject(FAILED_TAG, map);
                }
            });
        }
    }

    private void onAudioFrameDecoded(final MediaFrame result) {
        try {
            // The index and timestamp are updated on the callback thread before the frame is
            // queued.
            mAudioFrameIndex ++;
            BloxLog.LogD(TAG,"AUDIO:[decode audio] , frameIndex = " + mAudioFrameIndex);
            mAudioDecodedTime = System.currentTimeMillis();
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    // mAudioInfo is read when the task runs, not when it is queued.
                    if(mAudioInfo == null) {
                        BloxLog.LogE(TAG, "mAudioInfo is empty");
                    }
                    mFunctorContext.setOuputAudioFrame("AUDIO", new BloxAudioFrame(result, mAudioInfo));
                }
            });

            // Blocks this callback thread for up to TIME_OUT, and only when the sync input is
            // wired.
            awaitAudioProducer();
        } catch (Throwable e) {
            BloxLog.LogE(TAG,"onAudioFrameDecoded AudioFrame, exception", e);
        }
    }

    private void awaitAudioProducer() throws InterruptedException, BrokenBarrierException, TimeoutException {
        // Without the sync input this returns at once, so frames are queued as fast as they
        // decode.
        if(mHasSyncTag) {
            try {
                mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } finally {
                resetBrokenBarrier();
            }
        }
    }

    private void resetBrokenBarrier() {
        // Resets only a broken barrier, so an intact barrier with a waiting party is left alone.
        if (mAudioSyncCyclicBarrier.isBroken()) {
            mAudioSyncCyclicBarrier.reset();
        }
    }

    private void awaitAudioConsumer() throws InterruptedException, BrokenBarrierException, TimeoutException {
        // Uses the same barrier as awaitAudioProducer. The only difference between the two is
        // which thread calls it.
        if(mHasSyncTag) {
            try {
                mAudioSyncCyclicBarrier.await(TIME_OUT, TimeUnit.MILLISECONDS);
            } finally {
                resetBrokenBarrier();
            }
        }
    }
}
