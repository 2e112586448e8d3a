/*
 * Writes the ad module's debug, warning and error messages to the Android log, all under the
 * single tag mcdp.
 */
package com.mpaas.cdp.util;

import android.util.Log;

public class AdLog {
    private static final String TAG = "mcdp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
