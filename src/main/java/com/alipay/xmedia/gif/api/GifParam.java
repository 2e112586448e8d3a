package com.alipay.xmedia.gif.api;

/**
 * How to make a GIF: frames per second, where to save it (empty: a new file in the media cache)
 * and the business it is for.
 */
public class GifParam {
    private final int mFps;
    private final String mSavePath;
    private final String mBizType;

    public GifParam(int fps, String savePath, String bizType) {
        mFps = fps;
        mSavePath = savePath;
        mBizType = bizType;
    }

    public int getFps() {
        return mFps;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public String bizType() {
        return mBizType;
    }
}
