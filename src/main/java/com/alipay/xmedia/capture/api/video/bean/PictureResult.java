package com.alipay.xmedia.capture.api.video.bean;

/**
 * A picture taken: its JPEG bytes, the camera's facing and the preview's display orientation.
 */
public class PictureResult {
    public int facing;
    public int mDisplayOrientation;
    public byte[] mPictureData;
}
