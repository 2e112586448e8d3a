package com.alipay.android.phone.blox.data;

import android.graphics.Bitmap;

/**
 * A sticker image and where it goes on the synthesized frame; indexTag orders the stickers.
 */
public class BloxStickerItem {
    public Bitmap stickerImage;
    public BloxRect roi;
    public int indexTag;

    public BloxStickerItem(Bitmap stickerImage, BloxRect roi, int indexTag) {
        this.stickerImage = stickerImage;
        this.roi = roi;
        this.indexTag = indexTag;
    }
}
