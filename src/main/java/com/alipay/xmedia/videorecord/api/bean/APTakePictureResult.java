package com.alipay.xmedia.videorecord.api.bean;

import android.graphics.Bitmap;

/** A picture taken: its size and bytes, and its file or its bitmap. */
public class APTakePictureResult {
    public int width;
    public int height;
    public long size;
    public String path;
    public Bitmap bitmap;

    @Override
    public String toString() {
        return "APTakePictureResult{" + width + "x" + height + ", size=" + size + ", path=" + path + '}';
    }
}
