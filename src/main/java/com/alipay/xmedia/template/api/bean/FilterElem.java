package com.alipay.xmedia.template.api.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** A filter; src is its lookup-table image. */
public class FilterElem extends BaseElem {
    public String src;

    /** True when there is no lookup-table file. */
    public boolean invalid() {
        return src == null || !new File(src).isFile();
    }

    /** The lookup table as an ARGB_8888 bitmap, or null when it can't be decoded. */
    public Bitmap toFilterBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(src, options);
    }
}
