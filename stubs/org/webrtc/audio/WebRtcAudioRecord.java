package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.utilities.ListenerManager;

/**
 * Stand-in for the WebRTC fork's audio recorder: reads the microphone through AudioRecord in
 * 10 ms buffers (16 kHz mono) on its own thread, and gives each buffer, and ten volume levels a
 * second, to the AudioListener registered in ListenerManager. Muting sends silence marked muted.
 * startRecordingRetryTimes counts down the start attempts left.
 */
public class WebRtcAudioRecord {
    /**
     * Rate and channel count are fixed here, 16 kHz mono; WebRTC's recorder takes both from its
     * native engine when recording is set up.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int BUFFERS_PER_SECOND = 100;
    private static volatile boolean microphoneMute;
    public static int startRecordingRetryTimes = 2;

    private final JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback;
    private AudioRecord audioRecord;
    private Thread thread;

    WebRtcAudioRecord(Context context, JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    synchronized void start() {
        if (thread != null) {
            return;
        }
        int bytes = SAMPLE_RATE / BUFFERS_PER_SECOND * 2;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(bytes * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        } catch (RuntimeException e) {
            audioRecord = null;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (errorCallback != null) {
                errorCallback.onWebRtcAudioRecordInitError("AudioRecord init failed");
            }
            return;
        }
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            startRecordingRetryTimes--;
            if (errorCallback != null) {
                errorCallback.onWebRtcAudioRecordStartError(
                        JavaAudioDeviceModule.AudioRecordStartErrorCode.AUDIO_RECORD_START_STATE_MISMATCH,
                        "AudioRecord did not start");
            }
            return;
        }
        final AudioRecord record = audioRecord;
        thread = new Thread("AudioRecordThread") {
            @Override
            public void run() {
                byte[] buffer = new byte[bytes];
                long sumSquares = 0;
                int samples = 0;
                long next = System.nanoTime();
                while (!isInterrupted()) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        if (errorCallback != null) {
                            errorCallback.onWebRtcAudioRecordError("AudioRecord.read failed: " + read);
                        }
                        return;
                    }
                    boolean muted = microphoneMute;
                    byte[] data = muted ? new byte[buffer.length] : buffer.clone();
                    for (int i = 0; i + 1 < read; i += 2) {
                        int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                        sumSquares += (long) s * s;
                        samples++;
                    }
                    // Buffers reach only this listener; WebRTC's recorder also hands each one to
                    // its native engine.
                    AudioListener listener = (AudioListener) ListenerManager.getListenerByName(AudioListener.class.getName());
                    if (listener != null && listener.getEnableAudioCaptured()) {
                        AlipayRtcAudioInfo info = new AlipayRtcAudioInfo();
                        info.sampleRate = SAMPLE_RATE;
                        info.channels = 1;
                        info.bytesPerSample = 2;
                        info.buffersPerSecond = BUFFERS_PER_SECOND;
                        info.data = data;
                        info.isMuted = muted;
                        listener.onWebRtcAudioCapturered(info);
                    }
                    if (samples >= SAMPLE_RATE / 10) {
                        if (listener != null && listener.getEnableAudioSoundVolume()) {
                            AlipayRtcAudioSoundInfo sound = new AlipayRtcAudioSoundInfo();
                            sound.mute = muted;
                            // level 0..100 from the RMS of the last 100 ms, in dB above -60 dBFS
                            double rms = Math.sqrt((double) sumSquares / samples) / 32768.0;
                            double db = rms > 0 ? 20 * Math.log10(rms) : -60;
                            sound.soundVolume = (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
                            sound.timesPerSecond = 10;
                            listener.onSoundVolume(sound);
                        }
                        sumSquares = 0;
                        samples = 0;
                    }
                    next += 10_000_000L;
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        thread.start();
    }

    synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
