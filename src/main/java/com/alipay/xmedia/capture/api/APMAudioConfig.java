package com.alipay.xmedia.capture.api;

import android.content.Context;

/**
 * Microphone settings: 16 bit PCM at the sample rate and channel count given (44100 Hz mono by
 * default); with needCopyCallbackData each frame gets its own array, else one array is reused; with
 * a permission context (an Activity) a start without the RECORD_AUDIO permission asks for it.
 */
public class APMAudioConfig {
    public enum CaptureDataType {
        BYTE
    }

    private int mSampleRateInHz = 44100;
    private int mNumberOfChannels = 1;
    private boolean mNeedCopyCallbackData;
    private Context mPermissionContext;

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

    public Context getPermissionContext() {
        return mPermissionContext;
    }

    public static class Builder {
        private final APMAudioConfig mConfig = new APMAudioConfig();

        public Builder needCopyCallbackData(boolean copy) {
            mConfig.mNeedCopyCallbackData = copy;
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            mConfig.mSampleRateInHz = sampleRate;
            return this;
        }

        public Builder numberOfChannels(int channels) {
            mConfig.mNumberOfChannels = channels;
            return this;
        }

        public Builder needPermissionRequest(Context context) {
            mConfig.mPermissionContext = context;
            return this;
        }

        public APMAudioConfig build() {
            return mConfig;
        }
    }
}
