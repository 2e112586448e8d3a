package com.alipay.xmedia.videoeditor.api;

import com.alipay.xmedia.gif.api.GifParam;

/**
 * Takes cover frames of the video at mPath, and makes a cover GIF of frames.
 */
public abstract class APVideoFrameExtractor {
    protected String mPath;
    protected String mDestPath;
    protected APVideoCoverCallback mCallback;

    public APVideoFrameExtractor(String path, String destPath) {
        mPath = path;
        mDestPath = destPath;
    }

    public void setCallback(APVideoCoverCallback callback) {
        mCallback = callback;
    }

    public abstract APVideoCoverGifGenerator obtainCoverGifGenerator(GifParam param);

    /** Frames arrive one by one through the callback; the last is marked isLast. */
    public abstract void extractVideoFrame(APVideoCoverExtractParam param);

    public abstract void release();
}
