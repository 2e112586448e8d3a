package com.alipay.xmedia.audiomix.biz;

import com.alipay.xmedia.audiomix.api.APAudioMixCallback;
import com.alipay.xmedia.audiomix.api.APSyncSignalListener;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.util.List;

/**
 * Mixes PCM tracks of any format into one track of the output format. Each track's data goes
 * through putAudioData into its pool (converted there); the mixing thread takes a block of every
 * track, adds the 16-bit samples by weight and hands the mixed frame to the callback. The output
 * ends with an end frame once every track has ended and drained.
 */
public class AudioMixerService {
    private static final Logger mLogger = MixUtils.getLogger(AudioMixerService.class.getSimpleName());

    private final MixPools mMixPools;
    private final SyncSignalManager mSyncSignalManager;
    private final PtsAdjuster mPtsAdjuster = PtsAdjuster.create();
    private volatile APAudioMixCallback mMixCallback;
    private volatile boolean hasRelease = false;
    private Thread mMixThread;

    private final APAudioMixCallback mInnerCallback = new APAudioMixCallback() {
        @Override
        public void onMixAudioStart() {
            if (mMixCallback != null) {
                mMixCallback.onMixAudioStart();
            }
        }

        @Override
        public void onMixAudioError(int code, String msg) {
            mLogger.e("onMixAudioError code=" + code + ",msg=" + msg);
            if (mMixCallback != null) {
                mMixCallback.onMixAudioError(code, msg);
            }
        }

        @Override
        public void onMixAudioFrameAvailable(MediaFrame mediaFrame) {
            if (mMixCallback != null) {
                mMixCallback.onMixAudioFrameAvailable(mediaFrame);
            }
        }
    };

    public AudioMixerService() {
        mMixPools = new MixPools(mInnerCallback);
        mSyncSignalManager = new SyncSignalManager(mMixPools);
    }

    /** The output format; without one, the first track with a weight gives it. */
    public void setOutputAudioTrack(AudioInfo audioInfo) {
        mMixPools.setOutputAudioInfo(audioInfo);
    }

    public void setMixCallback(APAudioMixCallback callback) {
        mMixCallback = callback;
    }

    public void registerSignalListener(APSyncSignalListener listener) {
        mSyncSignalManager.addSyncSignal(listener);
    }

    /** Adds a track and returns its index for putAudioData. */
    public int obtainAudioTrack(AudioInfo audioInfo) {
        return mMixPools.createPools(audioInfo, false);
    }

    public AudioInfo getOutputAudioInfo() {
        return mMixPools.getMainAudio();
    }

    /**
     * False when the track's pool is full: its listeners get waitSignal now and notifySignal once
     * the mixer has made room.
     */
    public boolean putAudioData(int trackIndex, MediaFrame frame) {
        boolean accepted = mMixPools.putData(trackIndex, frame);
        if (!accepted) {
            mSyncSignalManager.sendSyncSignal(trackIndex, SyncSignalManager.WAIT_SIGNAL);
        }
        return accepted;
    }

    public synchronized void start() {
        if (mMixThread != null) {
            return;
        }
        mMixThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mixLoop();
            }
        }, "xmedia_audio_mixer");
        mMixThread.start();
        mInnerCallback.onMixAudioStart();
    }

    private void mixLoop() {
        try {
            boolean isEnd = false;
            while (!hasRelease && !isEnd) {
                List<MixFrame> frames = mMixPools.popData();
                isEnd = true;
                for (MixFrame frame : frames) {
                    isEnd &= frame.isLast;
                }
                byte[] mixed = mix(frames);
                AudioInfo output = mMixPools.getMainAudio();
                long pts = mPtsAdjuster.adjustPts(mixed.length / output.numberOfChannel, output.sampleRate);
                mInnerCallback.onMixAudioFrameAvailable(MediaFrame.createAudioFrame(mixed, isEnd, pts, 0));
                for (MixFrame frame : frames) {
                    if (mMixPools.obtainBlock(frame.trackIndex) && !mMixPools.isWillFull(frame.trackIndex)) {
                        mSyncSignalManager.sendSyncSignal(frame.trackIndex, SyncSignalManager.NOTIFY_SIGNAL);
                    }
                }
            }
            mLogger.d("mix finished, isEnd=" + isEnd);
        } catch (Throwable e) {
            if (hasRelease) {
                mLogger.d("mix stopped by release");
            } else {
                mLogger.e(e, "mix failed~");
                mInnerCallback.onMixAudioError(-1, e.getMessage());
            }
        }
    }

    /** Weighted sum of the tracks' little-endian 16-bit samples, clipped to 16 bits. */
    private static byte[] mix(List<MixFrame> frames) {
        int length = 0;
        for (MixFrame frame : frames) {
            if (frame.data != null) {
                length = Math.max(length, frame.data.length);
            }
        }
        byte[] mixed = new byte[length];
        for (int i = 0; i + 1 < length; i += 2) {
            float sum = 0;
            for (MixFrame frame : frames) {
                if (frame.data != null && i + 1 < frame.data.length) {
                    sum += (short) ((frame.data[i] & 0xff) | (frame.data[i + 1] << 8)) * frame.weight;
                }
            }
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sum)));
            mixed[i] = (byte) sample;
            mixed[i + 1] = (byte) (sample >> 8);
        }
        return mixed;
    }

    public void release() {
        mLogger.d("release~");
        hasRelease = true;
        Thread thread;
        synchronized (this) {
            thread = mMixThread;
        }
        if (thread != null) {
            thread.interrupt();
        }
        mMixPools.release();
    }
}
