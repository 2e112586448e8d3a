package com.alipay.xmedia.videorecord.api.bean;

/** A video or picture size by its short side. */
public enum APResolution {
    V480P(480),
    V540P(540),
    V720P(720),
    V1080P(1080);

    private final int mShortSide;

    APResolution(int shortSide) {
        mShortSide = shortSide;
    }

    public int shortSide() {
        return mShortSide;
    }
}
