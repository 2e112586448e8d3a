package com.alipay.xmedia.capture.api;

/**
 * One buffer of 16 bit PCM from the microphone, with its presentation time in microseconds.
 */
public class AudioFrame {
    private final byte[] mData;
    private final long mPts;

    public AudioFrame(byte[] data, long pts) {
        mData = data;
        mPts = pts;
    }

    public byte[] getDataByTypeByte() {
        return mData;
    }

    public long getPts() {
        return mPts;
    }
}
