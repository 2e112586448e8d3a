/*
 * Splits incoming 16-bit audio of any length into 160-sample frames, runs each frame through
 * AntAudioVQE uplink or downlink processing, and returns the processed frames joined together.
 * Samples left over after the last full frame stay in audioCache and are put in front of the next
 * call's data, so calls must arrive in stream order. The async entry point posts the work to a
 * private HandlerThread, which runs the calls one at a time in the order they were posted. Uplink
 * frames can also be scored for voice activity, and the score goes to the callback.
 */
package com.mpaas.kyc.voicedetect.api.threea;

import android.os.Handler;
import android.os.HandlerThread;

import com.antaudio.processing.AntAudioVQE;

import java.util.ArrayList;

public class ThreeAHelper {
    private static final String TAG = "ThreeAHelper";
    private HandlerThread mHandlerThread = new HandlerThread("tt");
    private AntAudioVQE mVqe;
    /**
     * Counts the uplink frames processed so far; its value before the increment is passed to the
     * VAD call as the frame index.
     */
    private int mIndex;
    private static final int BATCH_SIZE = 160;
    private Handler mThreadHandler;
    /**
     * Holds fewer than 160 samples carried over from the previous call, or null when none are
     * pending.
     */
    private short[] audioCache;
    private ThreeAApplyCallback mThreeAApplyCallback;

    public ThreeAHelper(AntAudioVQE vqe) {
        this.mVqe = vqe;
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    public void setCallback(ThreeAApplyCallback callback) {
        this.mThreeAApplyCallback = callback;
    }

    /**
     * The processed samples are discarded here, so an async caller sees results only through the
     * callback.
     */
    public void handleThreeAAsync(final short[] data, final boolean isUplink, final boolean needHandle) {
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                handleThreeA(data, isUplink, needHandle);
            }
        });
    }

    /**
     * Returns null when no full frame could be built yet.
     */
    public short[] handleThreeA(short[] data, boolean isUplink, boolean needHandle) {
        int copyLen = 0;
        ArrayList<short[]> outDatas = new ArrayList<short[]>();
        if (audioCache != null) {
            int cacheLen = audioCache.length;
            int needLen = BATCH_SIZE - cacheLen;
            // With 100 cached samples and 30 new ones, needLen is 60, so the cache grows to 130
            // and nothing is processed.
            if (data.length < needLen) {
                short[] data1 = new short[data.length + cacheLen];
                System.arraycopy(audioCache, 0, data1, 0, cacheLen);
                System.arraycopy(data, 0, data1, cacheLen, data.length);
                audioCache = data1;
                copyLen = -1;
            } else {
                copyLen = needLen;
                short[] dataNew = new short[BATCH_SIZE];
                System.arraycopy(audioCache, 0, dataNew, 0, cacheLen);
                System.arraycopy(data, 0, dataNew, cacheLen, copyLen);
                audioCache = null;

                short[] outData = handleThreeA160(dataNew, isUplink, needHandle);
                outDatas.add(outData);
            }
        }
        if (copyLen < 0) {
            return convertToShortArray(outDatas);
        }
        // With 100 cached samples and 300 new ones, one frame used 60 of them, and left is 240:
        // one more frame, with 80 samples cached. The call returns 320 samples.
        int left = data.length - copyLen;
        int needNum = left / BATCH_SIZE;
        int remain = left % BATCH_SIZE;
        short[] dataTemp = null;
        for (int i = 0; i < needNum; i++) {
            short[] dataNew = new short[BATCH_SIZE];
            System.arraycopy(data, copyLen + i * BATCH_SIZE, dataNew, 0, BATCH_SIZE);
            dataTemp = handleThreeA160(dataNew, isUplink, needHandle);
            outDatas.add(dataTemp);
        }
        if (remain > 0) {
            audioCache = new short[remain];
            System.arraycopy(data, copyLen + needNum * BATCH_SIZE, audioCache, 0, remain);
        }
        return convertToShortArray(outDatas);
    }

    private short[] handleThreeA160(short[] data, boolean isUplink, boolean needDetect) {
        float ciScore = -1f;
        int sampleSize = 160;
        short[] dataOut = new short[sampleSize];
        if (isUplink) {
            //上行， VAD
            int index = mIndex;
            mVqe.AntAudio_VQE_UplinkProc(dataOut, data);
            mIndex++;

            if (needDetect) {
                // VAD runs on a copy, so whatever it does to its array leaves the returned frame
                // as uplink processing left it.
                short[] dataTmp = new short[dataOut.length];
                System.arraycopy(dataOut, 0, dataTmp, 0, dataOut.length);
                ciScore = mVqe.AntAudio_VQE_VADApply(mVqe.mInitData, dataTmp, index);
                if (mThreeAApplyCallback != null) {
                    mThreeAApplyCallback.detectResult(ciScore);
                }
            } else {
                if (mThreeAApplyCallback != null) {
                    mThreeAApplyCallback.noNeedDetect();
                }
            }
        } else {
            mVqe.AntAudio_VQE_DnlinkProc(data);
        }
        return dataOut;
    }

    private short[] convertToShortArray(ArrayList<short[]> audioList) {
        if (audioList == null || audioList.isEmpty()) {
            return null;
        }
        // Each listed array comes from handleThreeA160 and so holds exactly BATCH_SIZE samples.
        short[] shorts = new short[audioList.size() * BATCH_SIZE];
        for (int i = 0; i < audioList.size(); i++) {
            System.arraycopy(audioList.get(i), 0, shorts, i * BATCH_SIZE, BATCH_SIZE);
        }
        return shorts;
    }

    //退出
    public void release() {
        // quitSafely still runs frames already due in the queue before the looper stops; anything
        // posted after this call is not run.
        mHandlerThread.quitSafely();
    }
}
