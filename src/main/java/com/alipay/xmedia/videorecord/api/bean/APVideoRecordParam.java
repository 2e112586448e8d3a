/*
 * Holds the settings of one recording as a chained builder: each setter stores its value and
 * returns the same object, and the getters read the values back. With no setter called, a
 * recording is 720p with one sound channel at 44100 Hz and 64000 bps.
 */
package com.alipay.xmedia.videorecord.api.bean;

/** A recording: the video's size, and the sound (whether any, its rate, channels and bitrate). */
public class APVideoRecordParam {
    private APResolution mVideoResolution = APResolution.V720P;
    private boolean mNeedAudioTrack = true;
    private int mAudioSampleRate = 44100;
    private int mNumberOfChannel = 1;
    private int mAudioBitrate = 64000;

    public APVideoRecordParam setVideoResolution(APResolution resolution) {
        mVideoResolution = resolution;
        return this;
    }

    public APVideoRecordParam setNeedAudioTrack(boolean need) {
        mNeedAudioTrack = need;
        return this;
    }

    /**
     * Sets all three sound values at once. Nothing here checks them, so zero or negative values
     * are passed on as given.
     */
    public APVideoRecordParam setAudio(int sampleRate, int channels, int bitrate) {
        mAudioSampleRate = sampleRate;
        mNumberOfChannel = channels;
        mAudioBitrate = bitrate;
        return this;
    }

    public APResolution getVideoResolution() {
        return mVideoResolution;
    }

    public boolean isNeedAudioTrack() {
        return mNeedAudioTrack;
    }

    public int audioSampleRate() {
        return mAudioSampleRate;
    }

    public int numberOfChannel() {
        return mNumberOfChannel;
    }

    public int audioBitrate() {
        return mAudioBitrate;
    }

    @Override
    public String toString() {
        // With the defaults this prints "APVideoRecordParam{V720P, audio=true 44100Hz x1
        // 64000bps}".
        return "APVideoRecordParam{" + mVideoResolution + ", audio=" + mNeedAudioTrack + " " + mAudioSampleRate + "Hz x"
                + mNumberOfChannel + " " + mAudioBitrate + "bps}";
    }
}
