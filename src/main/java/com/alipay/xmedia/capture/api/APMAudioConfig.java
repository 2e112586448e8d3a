package com.alipay.xmedia.capture.api;

/**
 * Microphone settings: 16 bit PCM at the sample rate and channel count given (44100 Hz mono by
 * default); with needCopyCallbackData each frame gets its own array, else one array is reused.
 */
public class APMAudioConfig {
    public enum CaptureDataType {
        BYTE
    }

    private int mSampleRateInHz = 44100;
    private int mNumberOfChannels = 1;
    private boolean mNeedCopyCallbackData;

    public static Builder newInstance(CaptureDataType type) {
        return new Builder();
    }

    public int getSampleRateInHz() {
        return mSampleRateInHz;
    }

    public int numberOfChannels() {
        return mNumberOfChannels;
    }

    public boolean isNeedCopyCallbackData() {
        return mNeedCopyCallbackData;
    }

    public static class Builder {
        private final APMAudioConfig mConfig = new APMAudioConfig();

        public Builder needCopyCallbackData(boolean copy) {
            mConfig.mNeedCopyCallbackData = copy;
            return this;
        }

        public APMAudioConfig build() {
            return mConfig;
        }
    }
}
