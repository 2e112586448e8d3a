package com.alipay.android.phone.mobilecommon.multimedia.video.data;

/** A thumbnail at position (ms) of the given size. */
public class APVideoThumbnailReq {
    public long position;
    public int targetWidth;
    public int targetHeight;
}
