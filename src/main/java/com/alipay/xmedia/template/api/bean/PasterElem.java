package com.alipay.xmedia.template.api.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A sticker image placed on the picture. */
public class PasterElem extends BaseElem {
    public String img;
    public transient Bitmap bitmap;
    public Bounds bounds;

    /** The sticker's bitmap, decoded from img the first time. */
    public Bitmap toPasterBitmap() {
        if (bitmap == null && img != null) {
            bitmap = BitmapFactory.decodeFile(img);
        }
        return bitmap;
    }
}
