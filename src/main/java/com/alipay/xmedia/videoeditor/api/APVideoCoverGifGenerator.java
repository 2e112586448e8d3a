package com.alipay.xmedia.videoeditor.api;

import android.graphics.Bitmap;

public interface APVideoCoverGifGenerator {

    void startCoverGif();

    void addCoverGifFrame(Bitmap bitmap);

    /** Writes the GIF; the callback gets onFinishedGifExport. */
    void endCoverGif();
}
