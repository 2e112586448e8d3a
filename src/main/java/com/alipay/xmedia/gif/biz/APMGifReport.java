/*
 * Gathers one GIF's figures through setters and writes them as one log line in report(). A field
 * never set prints as 0, or as null for the business. The object can be reported more than once.
 */
package com.alipay.xmedia.gif.biz;

import com.alipay.xmedia.common.biz.log.Logger;

/**
 * The monitoring event of one GIF, written to the log.
 */
class APMGifReport {
    /**
     * One logger is shared by every report.
     */
    private static final Logger mLogger = GifUtils.getLogger("APMGifReport");

    private int mTime;
    private int mResult;
    private int mSize;
    private int mWidth;
    private int mHeight;
    private int mFrameNumber;
    private int mFrameFormat;
    private String mBusiness;

    public void setTime(int time) {
        mTime = time;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setFrameNumber(int frameNumber) {
        mFrameNumber = frameNumber;
    }

    public void setFrameFormat(int frameFormat) {
        mFrameFormat = frameFormat;
    }

    public void setBusiness(String business) {
        mBusiness = business;
    }

    public void report() {
        // The log line keeps the same fixed order of fields each time, so log readers can rely on
        // it.
        mLogger.d("report result=" + mResult + ",time=" + mTime + ",size=" + mSize + ",resolution=" + mWidth + "x"
                + mHeight + ",frames=" + mFrameNumber + ",format=" + mFrameFormat + ",biz=" + mBusiness);
    }
}
