package com.alipay.xmedia.videoeditor.api;

import android.graphics.Bitmap;

/** One cover frame: its position in ms, size and picture. */
public class APVideoCoverFrame {
    public long position;
    public int targetWidht;
    public int targetHeight;
    public Bitmap bitmap;
    public boolean isLast;
}
