package com.alipay.xmedia.common.biz.utils;

import android.content.Context;

/**
 * The application context shared by the media modules.
 */
public class AppUtils {
    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
