/*
 * Feeds played (down) and recorded (up) audio into one shared AntAudioVQE through two ThreeAHelper
 * objects. audioRecord() and audioPlay() queue each buffer on a HandlerThread for its direction,
 * and that thread puts the buffer into a VqeDataSource. A detect thread, started by the first
 * recorded buffer, reads matching 1152-byte chunks of both streams and passes them on with a flag
 * saying whether detection has begun. audioStartPlay() and audioEndPlay() mark the played stream's
 * start and end in the data source. release() stops all threads before closing the source and the
 * helpers.
 */
package com.mpaas.kyc.voicedetect.api.process;

import android.os.Handler;
import android.os.HandlerThread;

import com.antaudio.processing.AntAudioVQE;
import com.mpaas.kyc.voicedetect.api.VqeDataSource;
import com.mpaas.kyc.voicedetect.api.threea.ThreeAApplyCallback;
import com.mpaas.kyc.voicedetect.api.threea.ThreeAHelper;
import com.mpaas.kyc.voicedetect.api.util.ByteUtil;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class DetectProcessor implements Runnable {

    private AntAudioVQE mAntAudioVQE;
    private VqeDataSource mVqeDataSource;

    /**
     * 开始检测前的播放时长（毫秒）
     */
    private final static long START_DETECT_TIME = 2000;

    /**
     * 读长度
     */
    private long mReadLength = 0;
    /**
     * 已播放的数据长度
     */
    private long mCurPlayDuration = 0;
    /**
     * 开始检测的长度
     */
    private long mStartDetectLength = 0;

    /**
     * Guards the counter reset in audioStartPlay(), so the reset happens once per instance.
     */
    private AtomicBoolean mInit = new AtomicBoolean(false);
    /**
     * Ensures only the first audioRecord() call starts the detect thread.
     */
    private AtomicBoolean mStartDetect = new AtomicBoolean(false);

    private AtomicBoolean mStopped = new AtomicBoolean(false);

    private ThreeAHelper mUpThreeAHelper;
    private ThreeAHelper mDownThreeAHelper;

    private Thread mDetectThread;

    private HandlerThread mDownPutThread;
    private Handler mDownPutHandler;

    private HandlerThread mUpPutThread;
    private Handler mUpPutHandler;

    public DetectProcessor() {
        mVqeDataSource = new VqeDataSource();
        mAntAudioVQE = new AntAudioVQE();
        mAntAudioVQE.AntAudio_VQE_Create();
        mAntAudioVQE.AntAudio_VQE_Init(16000);
        char[] vadcfg = new char[10 * 1024 * 2];
        mAntAudioVQE.AntAudio_VQE_VADInit(vadcfg);

        mDownPutThread = new HandlerThread("downPut");
        mDownPutThread.start();
        mDownPutHandler = new Handler(mDownPutThread.getLooper());
        // Both helpers wrap the same AntAudioVQE; only the up helper receives the callback set
        // through setDetectCallback().
        mDownThreeAHelper = new ThreeAHelper(mAntAudioVQE);

        mUpPutThread = new HandlerThread("upPut");
        mUpPutThread.start();
        mUpPutHandler = new Handler(mUpPutThread.getLooper());
        mUpThreeAHelper = new ThreeAHelper(mAntAudioVQE);
    }

    public void setDetectCallback(ThreeAApplyCallback callback) {
        mUpThreeAHelper.setCallback(callback);
    }

    public void audioRecord(byte[] data) {

        if (!mStartDetect.get()) {
            mStartDetect.set(true);
            mDetectThread = new Thread(this, "process_voice_detect");
            mDetectThread.start();
        }

        putData(data, true);
    }

    public void audioStartPlay() {
        if (!mInit.getAndSet(true)) {
            mReadLength = 0;
            mCurPlayDuration = 0;
            mStartDetectLength = 0;
        }
        mVqeDataSource.flagEnd(false);
    }

    public void audioEndPlay() {
        mVqeDataSource.flagEnd(true);
    }

    public void audioPlay(byte[] data, long position) {
        // Played bytes are counted until the first buffer whose position is at least
        // START_DETECT_TIME. That count is frozen into mStartDetectLength, and that buffer itself
        // is not counted; e.g. after ten 1152-byte buffers, mStartDetectLength becomes 11520. If
        // no buffer came before that point, the count is 0, so mStartDetectLength stays 0 on every
        // later buffer and run() never sets its detect flag.
        if (position >= START_DETECT_TIME && mStartDetectLength == 0) {
            mStartDetectLength = mCurPlayDuration;
        } else {
            mCurPlayDuration += data.length;
        }
        putData(data, false);
    }

    /**
     * Each direction has its own single HandlerThread, so buffers of one direction reach the data
     * source in call order and the caller's thread never waits on the data source.
     */
    private void putData(final byte[] data, final boolean up) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                mVqeDataSource.put(data, data.length, up);
            }
        };
        // After release() sets the stop flag, buffers are dropped instead of being posted to
        // handlers whose loopers are quitting.
        if (mStopped.get()) {
            return;
        }
        if (up) {
            mUpPutHandler.post(task);
        } else {
            mDownPutHandler.post(task);
        }
    }

    @Override
    public void run() {
        while (!mStopped.get()) {
            byte[] down = new byte[1152];
            byte[] up = new byte[1152];

            try {
                // Reads one chunk from each stream; -1 ends the thread.
                int len = mVqeDataSource.read(down, up, 1152);
                if (len == -1) {
                    return;
                }

                mReadLength += len;

                // Detection begins once the total bytes read pass the start length and available()
                // holds. With mStartDetectLength at 11520, 10 reads give 11520 (not greater) and
                // the 11th gives 12672, so the 11th chunk is the first one with the flag true.
                boolean startDetect = mReadLength > mStartDetectLength && mStartDetectLength != 0 && mVqeDataSource.available()? true : false;

                short[] shortsUp = ByteUtil.toShortArray(up , up.length);
                short[] shortsDown = ByteUtil.toShortArray(down , down.length);

                // Both chunks go to their helpers with the same detect flag; the boolean before it
                // tells the up helper's data apart from the down helper's.
                if (mDownThreeAHelper != null) {
                    mDownThreeAHelper.handleThreeAAsync(shortsDown, false, startDetect);
                }

                if (mUpThreeAHelper != null) {
                    mUpThreeAHelper.handleThreeAAsync(shortsUp, true, startDetect);
                }

            } catch (Exception e) {
                // An exception is logged and the loop goes on, so only the stop flag or a -1 read
                // ends it.
                LogUtil.W("mpaas_kycvoice", e);
            }
        }
    }

    public void release() {
        LogUtil.D("mpaas_kycvoice", "release detect processor");
        // The stop flag is set first, so putData() drops new data and the loop exits on its next
        // check. The put threads and the detect thread are interrupted out of their waits and
        // ended before the data source frees its pools.
        mStopped.set(true);

        mDownPutThread.quitSafely();

        mUpPutThread.quitSafely();

        try {
            mDownPutThread.interrupt();
            mUpPutThread.interrupt();
            mDownPutThread.join();
            mUpPutThread.join();
            mDetectThread.interrupt();
            mDetectThread.join();
        } catch (Exception e) {
        }

        // Closing is still attempted when joining fails, since exceptions from the thread steps
        // are ignored.
        try {
            mVqeDataSource.close();
        } catch (Exception e) {
        }

        // The helpers are released last, after the detect thread that calls them has been joined.
        mUpThreeAHelper.release();
        mDownThreeAHelper.release();
    }
}
