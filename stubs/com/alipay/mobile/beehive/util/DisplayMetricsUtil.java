package com.alipay.mobile.beehive.util;

import android.content.Context;

/** Stand-in for the UI kit's display metrics helper. */
public class DisplayMetricsUtil {
    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
