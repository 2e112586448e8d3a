package com.alipay.xmedia.common.biz.utils;

import android.graphics.Bitmap;

import java.io.OutputStream;

public class ImageUtils {

    /**
     * The scale that fits a src-sized image inside the requested size; a side given as 0 or less
     * is left free. Example: 1280x720 into 640x640 gives 0.5.
     */
    public static float getScale(int reqWidth, int reqHeight, int srcWidth, int srcHeight) {
        float widthScale = reqWidth > 0 ? reqWidth / (float) srcWidth : Float.MAX_VALUE;
        float heightScale = reqHeight > 0 ? reqHeight / (float) srcHeight : Float.MAX_VALUE;
        float scale = Math.min(widthScale, heightScale);
        return scale == Float.MAX_VALUE ? 1f : scale;
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /** Bytes the bitmap's pixels take. */
    public static int getImageAllocSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    /** Writes the bitmap as JPEG, or as PNG when jpeg is false. */
    public static boolean compressBitmap(Bitmap bitmap, OutputStream out, int quality, boolean jpeg) {
        return bitmap != null && bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                quality, out);
    }
}
