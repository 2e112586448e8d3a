package com.alipay.xmedia.common.biz.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Application-wide state of the media modules: the application context, set once by the host
 * (the media graph sets it when its global context is given).
 */
public class AppUtils {
    private static volatile Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return isDebug(sContext);
    }

    /** True when the application is built debuggable. */
    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
