package com.alipay.xmedia.videoeditor.api;

/**
 * frameCount frames evenly spaced from startPos to endPos (ms), scaled so the longer side is
 * maxSideLength (0 or less: the video's size).
 */
public class APVideoCoverExtractParam {
    private final long mStartPos;
    private final long mEndPos;
    private final int mFrameCount;
    private final int mMaxSideLength;

    public APVideoCoverExtractParam(long startPos, long endPos, int frameCount, int maxSideLength) {
        mStartPos = startPos;
        mEndPos = endPos;
        mFrameCount = frameCount;
        mMaxSideLength = maxSideLength;
    }

    public long startPos() {
        return mStartPos;
    }

    public long endPos() {
        return mEndPos;
    }

    public int frameCount() {
        return mFrameCount;
    }

    public int maxSideLength() {
        return mMaxSideLength;
    }

    @Override
    public String toString() {
        return "APVideoCoverExtractParam{" + mStartPos + ".." + mEndPos + ", frames=" + mFrameCount
                + ", maxSide=" + mMaxSideLength + '}';
    }
}
