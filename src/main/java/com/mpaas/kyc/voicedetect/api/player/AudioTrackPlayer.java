/*
 * Plays the audio at a url through an AudioTrack and can pass each played buffer to a
 * VoiceDetector. start() first stops any earlier playback, then creates an AudioDataDecoder on a
 * new decode HandlerThread. The decoder's success callback builds a PlayerInnerTask and runs it on
 * its own thread, which pulls buffers from the decoder and writes them to the track until the
 * decoder returns null. stop() and release() tear down the play thread, decoder, task and decode
 * thread in that order. Once release() sets the released flag, start() does nothing.
 */
package com.mpaas.kyc.voicedetect.api.player;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.mpaas.kyc.voicedetect.api.VoiceDetector;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioTrackPlayer implements IAudioPlayer{

    private AudioDataDecoder mDataDecoder;
    private PlayerInnerTask mPlayerInnerTask;
    private long mDuration;
    private VoiceDetector mVoiceDetector;
    /**
     * Once set, this flag is never cleared, so a released player can't be restarted; start() and
     * the queued decode task both check it.
     */
    private AtomicBoolean mReleased = new AtomicBoolean(false);
    private IPlayerCompleteListener mCompleteListener;
    private IPlayerErrListener mIPlayerErrListener;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private Thread mAudioTrackPlayThread;

    public AudioTrackPlayer() {
    }

    public void setCompleteListener(IPlayerCompleteListener listener) {
        this.mCompleteListener = listener;
    }

    public void setPlayErrListener(IPlayerErrListener listener) {
        this.mIPlayerErrListener = listener;
    }

    @Override
    public void setVoiceDetector(VoiceDetector voiceDetector) {
        this.mVoiceDetector = voiceDetector;
    }

    @Override
    public void start(final String url) {
        start(url, false, false);
    }

    @Override
    public void start(final String url, final boolean needDetect, final boolean reset) {
        if (mReleased.get()) {
            LogUtil.D("mpaas_kycvoice", "already released player");
            return;
        }
        // Tears down any earlier playback first; stop() also quits the decode thread and nulls the
        // handler, so the branch below always builds a new decode thread here.
        stop();

        if (mDecodeHandler == null) {
            mDecodeThread = new HandlerThread("kyc_decode");
            mDecodeThread.start();
            mDecodeHandler = new Handler(mDecodeThread.getLooper());
        }
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the decode thread because release() may run between
                // posting this task and running it.
                if (mReleased.get()) {
                    LogUtil.D("mpaas_kycvoice", "already released player");
                    return;
                }
                mDataDecoder = new AudioDataDecoder();
                mDataDecoder.decode(url, new AudioDecodeListener() {
                    @Override
                    public void onError(int code, String msg) {
                        if (mIPlayerErrListener != null) {
                            mIPlayerErrListener.onErr(code, msg);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        if (mIPlayerErrListener != null) {
                            mIPlayerErrListener.onTimeout();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // The decoder's duration divided by 1000 is what getDuration() returns,
                        // and what getCurrentPosition() returns once no task exists or playback
                        // has ended.
                        mDuration = mDataDecoder.getDuration() / 1000;
                        // The detector goes to the task only when needDetect is true, so without
                        // it the play loop makes no detector calls.
                        mPlayerInnerTask = new PlayerInnerTask(mDataDecoder, needDetect? mVoiceDetector: null);
                        // With reset, the detector is released here, after the task has captured
                        // it and before the play thread calls audioStartPlay() on it.
                        if (needDetect && reset && mVoiceDetector != null) {
                            mVoiceDetector.release();
                        }
                        mAudioTrackPlayThread = new Thread(mPlayerInnerTask, "kyc_audio_play");
                        mAudioTrackPlayThread.start();
                    }
                });
            }
        });
    }

    @Override
    public void stop() {
        // Interrupting the play thread does not by itself end its loop; the loop ends when
        // mPlayerInnerTask.release() below sets its canceled flag.
        if (mAudioTrackPlayThread != null) {
            mAudioTrackPlayThread.interrupt();
            mAudioTrackPlayThread = null;
        }
        if (mDataDecoder != null) {
            mDataDecoder.release();
            mDataDecoder = null;
        }
        if (mPlayerInnerTask != null) {
            mPlayerInnerTask.release();
            mPlayerInnerTask = null;
        }
        if (mDecodeThread != null) {
            // Pending decode tasks are dropped so that a queued start does not run after stop.
            mDecodeHandler.removeCallbacksAndMessages(null);
            mDecodeThread.quitSafely();
            mDecodeThread = null;
            mDecodeHandler = null;
        }

    }


    @Override
    public void release() {
        mReleased.set(true);
        stop();
    }

    @Override
    public long getCurrentPosition() {
        // While a task exists, this is its elapsed time since the task was built; with no task
        // (never started, stopped or released) it falls back to mDuration.
        if (mPlayerInnerTask != null) {
            return mPlayerInnerTask.curPlayingProgress;
        } else {
            return mDuration;
        }
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void pause() {
        if (mPlayerInnerTask != null) {
            mPlayerInnerTask.pause();
        }
    }

    /**
     * Owns one AudioTrack for one playback. The loop reads from the decoder passed in.
     */
    private class PlayerInnerTask implements Runnable{

        private AudioTrack audioTrack;
        private AudioDataDecoder dataDecoder;
        private VoiceDetector voiceDetector;

        /**
         * 播放开始的系统时间戳
         */
        private long playingStartTime = 0;
        /**
         * 当前播放中的音频长度
         */
        private long curPlayingProgress;
        /**
         * Set once by release(); it ends the play loop and turns later release() and pause() calls
         * into no-ops.
         */
        private AtomicBoolean canceled = new AtomicBoolean(false);

        private PlayerInnerTask(AudioDataDecoder audioDataDecoder, VoiceDetector voiceDetector) {
            this.voiceDetector = voiceDetector;
            this.dataDecoder = audioDataDecoder;
            AudioTrackParams atp = new AudioTrackParams();
            atp.setChannelConfig(audioDataDecoder.getChannelNum()).setSampleRateInHz(audioDataDecoder.getSampleRate());
            audioTrack = AudioTrackParams.newAudioTrack(atp);
            // Progress is measured from here, when the task is built in the decode callback, not
            // from audioTrack.play(); e.g. if 2500 ms of elapsed realtime pass between this line
            // and a buffer write, progress reads 2500.
            playingStartTime = SystemClock.elapsedRealtime();
        }

        private void release() {
            // The flag makes the AudioTrack stop and release at most once, whether the play loop
            // reaches the end or stop() calls in from another thread.
            if (canceled.get()) {
                return;
            }
            canceled.set(true);
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            try {
                if (voiceDetector != null) {
                    voiceDetector.audioStartPlay();
                }
                audioTrack.play();

                while (!canceled.get()) {

                    // While the track is paused, the loop keeps polling this state without
                    // reading, so no decoder data is used until the track plays again.
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        LogUtil.D("mpaas_kycvoice", "getBuffer");
                        // A null buffer from the decoder marks the end of the stream.
                        byte[] data = dataDecoder.getBuffer();
                        LogUtil.D("mpaas_kycvoice", "getBuffer: " + data);

                        if (data != null) {

                            curPlayingProgress = SystemClock.elapsedRealtime() - playingStartTime;

                            if (voiceDetector != null) {
                                // The detector sees each buffer with the progress from before the
                                // write; progress is measured again after the write.
                                voiceDetector.audioPlay(data, curPlayingProgress);
                            }

                            audioTrack.write(data, 0, data.length);

                            curPlayingProgress = SystemClock.elapsedRealtime() - playingStartTime;

                        } else {
                            // At the end, progress is pinned to mDuration and the detector and
                            // completion listener are told. The task then releases its own track
                            // and returns, so the end notice after the loop is skipped.
                            if (null == data) {
                                // 没有更多数据，播放结束
                                curPlayingProgress = mDuration;

                                if (voiceDetector != null) {
                                    voiceDetector.audioEndPlay();
                                }

                                if (mCompleteListener != null) {
                                    mCompleteListener.onCompletion();
                                }
                                LogUtil.D("mpaas_kycvoice", "release player : " + audioTrack.getPlayState());
                                release();
                                return;
                            }
                        }
                    }
                }
                // Reached only after an outside release() cancels the loop, so the detector still
                // gets its end notice when playback is stopped.
                if (canceled.get()) {
                    if (voiceDetector != null) {
                        voiceDetector.audioEndPlay();
                    }
                }
            } catch (Exception e) {
                // An exception from the track or the decoder ends the thread after logging; no
                // error listener is called from here.
                LogUtil.W("mpaas_kycvoice", e);
            }
        }

        /**
         * Pauses only the track; the loop in run() then idles on its play state check.
         */
        public void pause() {
            if (canceled.get()) {
                return;
            }
            if (audioTrack != null) {
                audioTrack.pause();
            }
        }

        public String toString() {
            return "duration: " + curPlayingProgress;
        }
    }
}
