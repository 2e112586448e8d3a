package com.alipay.xmedia.editor.common;

/**
 * Properties of a background-music file; the duration is in microseconds.
 */
public class BgmInfo {
    public long audioDuration;
    public int sampleRate;
    public int numberOfChannel;

    @Override
    public String toString() {
        return "BgmInfo{audioDuration=" + audioDuration + ", sampleRate=" + sampleRate
                + ", numberOfChannel=" + numberOfChannel + '}';
    }
}
