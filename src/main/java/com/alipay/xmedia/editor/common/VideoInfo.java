/*
 * Holds a media file's video and audio track properties as public fields, together with which
 * tracks are present as a HandleType. The overall duration is derived from the two track
 * durations.
 */
package com.alipay.xmedia.editor.common;

/**
 * Properties of a media file. Durations are in microseconds.
 */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
    public int frameRate;
    public long videoBitRate;
    public long videoDuration;

    public int sampleRate;
    public int numberOfChannel;
    public int audioBitRate;
    public int audioMaxInputSize;
    public long audioDuration;

    public Data.HandleType handleType = Data.HandleType.NONE;

    /**
     * Maps the two presence flags to a HandleType: both give DEFAUL, only one gives that track's
     * type, and neither gives NONE.
     */
    public void assignHandleType(boolean hasAudio, boolean hasVideo) {
        if (hasAudio && hasVideo) {
            handleType = Data.HandleType.DEFAUL;
        } else if (hasAudio) {
            handleType = Data.HandleType.AUDIO;
        } else if (hasVideo) {
            handleType = Data.HandleType.VIDEO;
        } else {
            handleType = Data.HandleType.NONE;
        }
    }

    /** The longer of the two track durations, in microseconds. */
    public long duration() {
        // A missing track leaves its duration at 0, so the present track wins; for example, video
        // 5,000,000 and audio 4,980,000 give 5,000,000 us.
        return Math.max(videoDuration, audioDuration);
    }

    public long durationByMs() {
        // Integer division truncates, so 1,999,999 us gives 1999 ms.
        return duration() / 1000;
    }

    @Override
    public String toString() {
        return "VideoInfo{width=" + width + ", height=" + height + ", rotation=" + rotation
                + ", frameRate=" + frameRate + ", videoBitRate=" + videoBitRate
                + ", videoDuration=" + videoDuration + ", sampleRate=" + sampleRate
                + ", numberOfChannel=" + numberOfChannel + ", audioBitRate=" + audioBitRate
                + ", audioMaxInputSize=" + audioMaxInputSize + ", audioDuration=" + audioDuration
                + ", handleType=" + handleType + '}';
    }
}
