package com.alipay.xmedia.capture.api.video.bean;

/**
 * A picture taken: its JPEG bytes.
 */
public class PictureResult {
    public byte[] mPictureData;
}
