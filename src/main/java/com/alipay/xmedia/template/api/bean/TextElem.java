package com.alipay.xmedia.template.api.bean;

import android.graphics.Bitmap;

/** A text: its background image, and the text drawn as a bitmap by the user of the template. */
public class TextElem extends BaseElem {
    public String background;
    public transient Bitmap bitmap;
    public Bounds bounds;
}
