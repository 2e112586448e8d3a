/*
 * Runs microphone capture as one enum instance. start frees any earlier recorder, opens an
 * AudioRecord for the config and starts a Reader thread that passes each buffer to the listener
 * with a pts worked out from the bytes read. A failed start keeps its config and listener so that
 * a later RECORD_AUDIO grant runs start again. start, stop and release share one lock; the reader
 * follows only the volatile running flag.
 */
package com.alipay.xmedia.capture.biz.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.alipay.xmedia.capture.api.APMAudioCaptureListener;
import com.alipay.xmedia.capture.api.APMAudioCaptureService;
import com.alipay.xmedia.capture.api.APMAudioConfig;
import com.alipay.xmedia.capture.api.AudioFrame;

/**
 * Microphone capture over AudioRecord: a reader thread hands frames of 1024 samples to the
 * listener. A start that fails (e.g. without the RECORD_AUDIO permission) is reported as
 * ERROR_OPEN (the permission is asked for when the config gives an Activity) and retried when that
 * permission is granted.
 */
public enum AudioCaptureService implements APMAudioCaptureService {
    INS;

    private static final String TAG = "AudioCaptureService";
    public static final int ERROR_OPEN = -1;
    public static final int ERROR_READ = -2;
    private static final int PERMISSION_REQUEST = 0x4d49;
    /**
     * Samples per channel in one read: mono 16-bit gives 1024*1*2 = 2048 bytes, stereo 4096.
     */
    private static final int FRAME_SAMPLES = 1024;

    private AudioRecord mRecord;
    private Thread mReader;
    private volatile boolean mRunning;
    /**
     * Set only by a failed start and cleared by a successful one; a permission grant retries only
     * while they are set.
     */
    private APMAudioConfig mPendingConfig;
    private APMAudioCaptureListener mPendingListener;

    @Override
    public synchronized void start(APMAudioConfig config, APMAudioCaptureListener listener) {
        // Stops any running reader and frees the earlier recorder first, so a second start
        // replaces the capture rather than adding one.
        release();
        int channels = config.numberOfChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int frameBytes = FRAME_SAMPLES * config.numberOfChannels() * 2;
        try {
            int minBytes = AudioRecord.getMinBufferSize(config.getSampleRateInHz(), channels,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the platform minimum and one frame; for example, a
            // minimum of 3584 against a 2048-byte frame gives 7168 bytes.
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRateInHz(), channels,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBytes, frameBytes) * 2);
            // The constructor can leave the recorder uninitialized without throwing, so the state
            // is checked to route that case to the catch path.
            if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            mRecord.startRecording();
        } catch (Throwable t) {
            Log.e(TAG, "start failed", t);
            release();
            mPendingConfig = config;
            mPendingListener = listener;
            // The permission is asked for only when the context is an Activity; the listener gets
            // ERROR_OPEN either way.
            if (config.getPermissionContext() instanceof Activity) {
                ((Activity) config.getPermissionContext()).requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
            }
            listener.onError(ERROR_OPEN, 0, String.valueOf(t));
            return;
        }
        mPendingConfig = null;
        mPendingListener = null;
        mRunning = true;
        mReader = new Thread(new Reader(mRecord, config, listener, frameBytes), TAG);
        mReader.start();
    }

    @Override
    public synchronized void stop() {
        mRunning = false;
        // The join is skipped when stop runs on the reader itself; otherwise it waits up to one
        // second for the reader to see the cleared flag.
        if (mReader != null && mReader != Thread.currentThread()) {
            try {
                mReader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mReader = null;
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
    }

    @Override
    public synchronized void release() {
        stop();
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED && mPendingListener != null) {
                start(mPendingConfig, mPendingListener);
            }
        }
    }

    private class Reader implements Runnable {
        private final AudioRecord mSource;
        private final APMAudioConfig mConfig;
        private final APMAudioCaptureListener mListener;
        private final int mFrameBytes;

        Reader(AudioRecord source, APMAudioConfig config, APMAudioCaptureListener listener, int frameBytes) {
            mSource = source;
            mConfig = config;
            mListener = listener;
            mFrameBytes = frameBytes;
        }

        @Override
        public void run() {
            long bytesRead = 0;
            long bytesPerSecond = (long) mConfig.getSampleRateInHz() * mConfig.numberOfChannels() * 2;
            byte[] buffer = new byte[mFrameBytes];
            while (mRunning) {
                // With copying on, each read fills a fresh array the listener may keep; otherwise
                // one array is refilled each loop and must be used before the callback returns.
                if (mConfig.isNeedCopyCallbackData()) {
                    buffer = new byte[mFrameBytes];
                }
                int n = mSource.read(buffer, 0, mFrameBytes);
                // Zero or a negative read code ends the reader and goes out as the sub code; the
                // recorder stays for stop or release.
                if (n <= 0) {
                    mListener.onError(ERROR_READ, n, "AudioRecord read failed");
                    return;
                }
                byte[] data = buffer;
                if (n < mFrameBytes) {
                    data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                }
                // The pts counts the bytes delivered before this frame, at sampleRate*channels*2
                // bytes per second: at 44100 Hz mono that is 88200, so the first frame gets 0 and
                // the next gets 2048*1000000/88200 = 23219 µs.
                mListener.onAudioFrameAvailable(new AudioFrame(data, bytesRead * 1000000L / bytesPerSecond));
                bytesRead += n;
            }
        }
    }
}
