package com.mpaas.kyc.voicedetect.api.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Builds a streaming 16-bit PCM AudioTrack for a channel count and sample rate.
 */
public class AudioTrackParams {
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int mSampleRateInHz = 16000;

    /**
     * @param channelNum channel count of the decoded audio: 2 is stereo, anything else mono
     */
    public AudioTrackParams setChannelConfig(int channelNum) {
        mChannelConfig = channelNum == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        return this;
    }

    public AudioTrackParams setSampleRateInHz(int sampleRateInHz) {
        mSampleRateInHz = sampleRateInHz;
        return this;
    }

    public static AudioTrack newAudioTrack(AudioTrackParams params) {
        int bufferSize = AudioTrack.getMinBufferSize(params.mSampleRateInHz, params.mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        return new AudioTrack(AudioManager.STREAM_MUSIC, params.mSampleRateInHz, params.mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }
}
