package com.alipay.xmedia.videorecord.api.bean;

/** The preview that began: its size and the display orientation. */
public class APPreviewResult {
    public int displayOrientation;
    public int previewWidth;
    public int previewHeight;
}
