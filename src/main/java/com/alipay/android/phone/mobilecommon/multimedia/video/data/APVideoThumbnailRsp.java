package com.alipay.android.phone.mobilecommon.multimedia.video.data;

import android.graphics.Bitmap;

/** The thumbnail made for a request (errCode 0), or none (-500). */
public class APVideoThumbnailRsp {
    public String sourcePath;
    public long position;
    public int targetWidht;
    public int targetHeight;
    public int errCode;
    public Bitmap bitmap;
}
