package com.alipay.xmedia.videoeditor.base;

import android.graphics.Bitmap;

/** A decoded frame and its position in ms. */
class VideoFrame {
    long position;
    Bitmap bitmap;

    VideoFrame(long position, Bitmap bitmap) {
        this.position = position;
        this.bitmap = bitmap;
    }

    void update(long position, Bitmap bitmap) {
        this.position = position;
        this.bitmap = bitmap;
    }
}
