/*
 * Mixes frames from every numbered AUDIO input into one audio mixer service and emits the mixed
 * frames on the AUDIO output. The mixer starts on the first valid frame. Each input index gets its
 * own track the first time a valid frame arrives on it, and mIndexTrackMap maps tracks back to
 * inputs. Mixer callbacks never write outputs directly. They queue work with addQueueTask, and
 * onExecute drains that queue before reading inputs. An accepted frame emits
 * CURRENT_AUDIO_COMPLETED for its input at once; a rejected frame gets that output later, when
 * notifySignal reports its track. An error or onUninitialize releases the mixer, and the next
 * frame starts it again.
 */
package com.alipay.android.phone.blox.functor;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.audiomix.api.APAudioMixCallback;
import com.alipay.xmedia.audiomix.api.APSyncSignalListener;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.audiomix.biz.AudioMixerService;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class BloxAudioMixerFunctor extends BloxBaseFunctor {
    /**
     * This output tag tells upstream that an input's current frame was taken by the mixer.
     */
    private static final String LOCK_SYNC_TAG = "CURRENT_AUDIO_COMPLETED";
    private static final String TAG = "BloxAudioMixerFunctor";

    private static final String AUDIO_TAG = "AUDIO";

    /**
     * Set in onInitialize. When it is zero, mTrackIndexs stays null and the loop in onExecute
     * never runs.
     */
    private int mAudioInputNum = 0;

    private AudioMixerService mAudioMixerService;

    //轨信息 ,将inputnum 转为对应的轨即可
    private int[] mTrackIndexs;

    private AudioInfo mMixAudioInfo;//用户配置的混音设置
    /**
     * Null until the first mixed frame after a start. stopMixerIfNecessary clears it so that it is
     * fetched again after a restart.
     */
    private AudioInfo mOutAudioInfo;//混音反馈的实际输出信息

    /**
     * Maps track index to input index, the reverse of mTrackIndexs, so that notifySignal can name
     * the input.
     */
    private HashMap<Integer, Integer> mIndexTrackMap = new HashMap<>(); //输入对应轨道
    private AtomicBoolean mMixerStarted = new AtomicBoolean(false);
    /**
     * Counts mixed frames since the latest start. The count is used only in logs.
     */
    private long mMixFrameIndex = 0;

    //相关回调
    private APSyncSignalListener mAPSyncSignalListener = new APSyncSignalListener() {
        @Override
        public void notifySignal(final int trackIndex) {
            BloxLog.LogD(TAG, "notifySignal trackIndex = " + trackIndex);
            // The lookup and the output are deferred to the next onExecute drain, not done inside
            // the callback.
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    // For example, if input 2 was given track 5, a signal for track 5 emits
                    // completion for input 2.
                    Integer index = mIndexTrackMap.get(trackIndex);
                    if (index != null) {
                        //这里当前的轨道已完成
                        mFunctorContext.setOutputObject(LOCK_SYNC_TAG, "", index);
                    } else {
                        BloxLog.LogE(TAG, "can't find output index for trackIndex : "
                            + trackIndex);
                    }
                }
            });
        }

        @Override
        public void waitSignal(int trackIndex) {
            BloxLog.LogD(TAG, "waitSignal trackIndex = " + trackIndex);
        }
    };

    private APAudioMixCallback mAPAudioMixCallback = new APAudioMixCallback() {
        @Override
        public void onMixAudioStart() {
            BloxLog.LogD(TAG, "onMixAudioStart");
        }

        @Override
        public void onMixAudioError(int i, String s) {
            // The stop is queued rather than run inside the mixer's own callback.
            notifyError(i, s);
            //自己停止混音器
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    stopMixerIfNecessary();
                }
            });
        }

        @Override
        public void onMixAudioFrameAvailable(final MediaFrame mediaFrame) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    // The real output format is fetched lazily on the first frame after each
                    // start.
                    if (mOutAudioInfo == null && mAudioMixerService != null) {
                        mOutAudioInfo = mAudioMixerService.getOutputAudioInfo();
                        BloxLog.LogD(TAG, "outAudioInfo = " + mOutAudioInfo);
                    }
                    if (mOutAudioInfo == null) {
                        BloxLog.LogE(TAG, "outAudioInfo is empty");
                    }
                    mMixFrameIndex++;
                    BloxLog.LogD(TAG, "mixFrameOut , index = " + mMixFrameIndex);
                    // The frame is emitted even if mOutAudioInfo is still null.
                    mFunctorContext.setOuputAudioFrame(AUDIO_TAG, new BloxAudioFrame(mediaFrame, mOutAudioInfo));
                }
            });
        }
    };

    @Override
    protected boolean onInitialize(FunctorContext functorContext) {
        mAudioInputNum = functorContext.inputEntryNum(AUDIO_TAG);
        BloxLog.LogD(TAG, "audioInputNum = " + mAudioInputNum);
        if (mAudioInputNum > 0) {
            mTrackIndexs = new int[mAudioInputNum];
            resetTrackIndexs();
        }
        return true;
    }

    @Override
    protected boolean onExecute(FunctorContext functorContext) {

        // Drains queued signal, frame and error work first, so that mixer events surface as
        // outputs during this execute.
        excuteQueueTask();

        for (int i = 0; i < mAudioInputNum; i++) {
            // At most one frame is taken from each input per execute.
            BloxAudioFrame audioFrame = functorContext.popAudioFrame(AUDIO_TAG, i);
            if (audioFrame != null) {
                if (audioFrame.mediaFrame == null || audioFrame.audioInfo == null) {
                    BloxLog.LogE(TAG,
                        "invalid audioFrame object, index = " + i);
                } else {
                    //启动混音服务
                    startMixerIfNecessary();
                    int trackIndex = mTrackIndexs[i];
                    //初始化这条轨
                    if (trackIndex < 0) {
                        trackIndex = mAudioMixerService.obtainAudioTrack(audioFrame.audioInfo);
                        mTrackIndexs[i] = trackIndex;
                        mIndexTrackMap.put(trackIndex, i);
                        BloxLog.LogD(TAG, "new trackindex added , index = " + trackIndex);
                    }

                    // A true result emits completion now. A false result emits nothing, and
                    // completion waits for notifySignal on this track.
                    if (mAudioMixerService.putAudioData(trackIndex, audioFrame.mediaFrame)) {
                        //put success state completed
                        mFunctorContext.setOutputObject(LOCK_SYNC_TAG, "", i);

                    } else {
                        BloxLog.LogD(TAG, "doWait, trackIndex = " + trackIndex);
                    }
                }
            }
        }

        return true;
    }

    private void resetTrackIndexs() {
        if (mTrackIndexs == null) {
            return;
        }
        // -1 marks every input as having no track.
        Arrays.fill(mTrackIndexs, -1);
    }

    /**
     * Synchronized, and it returns early once started. If start throws, the flag stays false and
     * the next valid frame tries again.
     */
    private synchronized void startMixerIfNecessary() {
        if (mMixerStarted.get()) {
            //混音模块已启动
            return;
        }
        try {
            BloxLog.LogD(TAG, "startMixerIfNecessary");
            if (mAudioMixerService == null) {
                mAudioMixerService = new AudioMixerService();
            }
            //如果有用户设置的预期输出配置 则切换
            if (mMixAudioInfo != null) {
                mAudioMixerService.setOutputAudioTrack(mMixAudioInfo);
            }
            // The frame counter restarts for each new mixer session.
            mMixFrameIndex = 0;
            mAudioMixerService.start();
            mAudioMixerService.setMixCallback(mAPAudioMixCallback);
            mAudioMixerService.registerSignalListener(mAPSyncSignalListener);

            //标记已开始hunyin
            mMixerStarted.set(true);
            BloxLog.LogD(TAG, "startMixerIfNecessary success");
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "startMixerIfNecessary exception", t);
        }
    }

    /**
     * The service is released and nulled so that the next start builds a fresh one. Track slots
     * are reset so that new tracks are obtained. The flag is cleared last, so it stays true if
     * release throws.
     */
    private synchronized void stopMixerIfNecessary() {
        if (!mMixerStarted.get()) {
            return;
        }

        try {
            BloxLog.LogD(TAG, "stopMixerIfNecessary");
            if (mAudioMixerService != null) {
                mAudioMixerService.release();
                mAudioMixerService = null;
            }
            mOutAudioInfo = null;
            resetTrackIndexs();
            mMixerStarted.set(false);
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "stopMixerIfNecessary exception", t);
        }
    }

    @Override
    protected boolean onUninitialize(FunctorContext functorContext) {
        stopMixerIfNecessary();
        return true;
    }

    @Override
    protected void onSetOption(String key, Object val) {
        // Only the key "config" with an AudioInfo value is used; every other key or value type is
        // ignored. The setting is applied at the next start.
        if ("config".equals(key)) {
            if (val instanceof AudioInfo) {
                mMixAudioInfo = (AudioInfo) val;
            }
        }
    }

    private void notifyError(final int code, final String msg) {
        try {
            BloxLog.LogW(TAG, "notifyError code = " + code + " msg = "
                + msg);
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    // The FAILED output is a map with the keys "code" and "msg".
                    HashMap ret = new HashMap();
                    ret.put("code", code);
                    ret.put("msg", msg);
                    mFunctorContext.setOutputObject("FAILED", ret);
                }
            });
        } catch (Exception exception) {
            BloxLog.LogE(TAG, "notifyError error", exception);
        }
    }
}
