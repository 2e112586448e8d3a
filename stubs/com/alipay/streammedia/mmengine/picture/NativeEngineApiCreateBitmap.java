/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.mmengine.picture;

import android.graphics.Bitmap;

public class NativeEngineApiCreateBitmap {

    /** A bitmap the engine can draw into. */
    public static Bitmap createBitmap(int width, int height, boolean hasAlpha) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(hasAlpha);
        return bitmap;
    }
}
