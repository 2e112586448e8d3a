/*
 * Thin wrappers over the Android Log for debug and error messages and for warnings carrying a
 * throwable, each under the caller's tag.
 */
package com.mpaas.kyc.voicedetect.api.util;

import android.util.Log;

public class LogUtil {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void W(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
