package com.alipay.mobile.nebula.util;

import android.util.Log;

/** Stand-in for the H5 container's log helper: logcat. */
public class H5Log {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }
}
