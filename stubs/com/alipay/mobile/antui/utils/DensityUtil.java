package com.alipay.mobile.antui.utils;

import android.content.Context;

/** Stand-in for the UI kit's density helper. */
public class DensityUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
