package com.alipay.xmedia.capture.api.video.bean;

/**
 * One NV21 preview frame and its size.
 */
public class PreviewFrameData {
    public byte[] mYUVData;
    public Size mPreviewSize;
}
