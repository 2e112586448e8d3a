package com.alipay.multimedia.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The longest picture side worth keeping: the screen's longer side.
 */
public class FitScreenLengthObtainer {
    private static final int DEFAULT_LENGTH = 1920;
    private static final FitScreenLengthObtainer INSTANCE = new FitScreenLengthObtainer();

    public static FitScreenLengthObtainer getIns() {
        return INSTANCE;
    }

    /** The screen's longer side in pixels; 1920 when the screen size is unknown. */
    public int obtainMaxSupportLength() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int length = Math.max(metrics.widthPixels, metrics.heightPixels);
        return length > 0 ? length : DEFAULT_LENGTH;
    }

    /** Whether a picture of this size is longer than the screen. */
    public boolean needAdjustSize(int width, int height) {
        return Math.max(width, height) > obtainMaxSupportLength();
    }
}
