package com.alipay.xmedia.videorecord.api.bean;

/** The picture's shape: its long side over its short side. */
public enum APFrameRatio {
    RATIO_1_1(1f),
    RATIO_4_3(4f / 3),
    RATIO_16_9(16f / 9);

    private final float mRatio;

    APFrameRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }
}
