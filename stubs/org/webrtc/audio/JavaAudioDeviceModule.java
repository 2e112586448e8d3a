package org.webrtc.audio;

import android.content.Context;

/**
 * Stand-in for WebRTC's Java audio device module: recording through WebRtcAudioRecord; playout
 * is not rendered here.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode {AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH}

    public enum AudioTrackStartErrorCode {AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH}

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);

        void onWebRtcAudioRecordUnexpectedMuteEvent(int durationSec);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(byte[] samples);
    }

    private final WebRtcAudioRecord audioRecord;
    private final boolean hardwareAcousticEchoCanceler;
    private final boolean hardwareNoiseSuppressor;

    private JavaAudioDeviceModule(Builder builder) {
        audioRecord = new WebRtcAudioRecord(builder.context, builder.audioRecordErrorCallback);
        // The flags are only reported back and the recorder gets neither; WebRTC's module uses
        // them to turn the device's echo canceler and noise suppressor on or off.
        hardwareAcousticEchoCanceler = builder.useHardwareAcousticEchoCanceler;
        hardwareNoiseSuppressor = builder.useHardwareNoiseSuppressor;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public boolean isHardwareAcousticEchoCancelerUsed() {
        return hardwareAcousticEchoCanceler;
    }

    public boolean isHardwareNoiseSuppressorUsed() {
        return hardwareNoiseSuppressor;
    }

    @Override
    public void startRecording() {
        audioRecord.start();
    }

    @Override
    public void stopRecording() {
        audioRecord.stop();
    }

    @Override
    public void release() {
    }

    public static class Builder {
        private final Context context;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private boolean useHardwareAcousticEchoCanceler = true;
        private boolean useHardwareNoiseSuppressor = true;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The callback is dropped, so no samples reach it; WebRTC hands it every recorded buffer.
         */
        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            useHardwareAcousticEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            useHardwareNoiseSuppressor = use;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }
}
