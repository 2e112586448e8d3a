package com.alipay.xmedia.common.biz.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Application-wide state of the media modules: the application context (the one the host sets,
 * as the media graph does, else the framework's) and the host's services.
 */
public class AppUtils {
    private static volatile Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        Context context = sContext;
        return context != null ? context : LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    /** The host's implementation of the service interface, or null. */
    public static <T> T getService(Class<T> service) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(service.getName());
    }

    public static boolean isDebug() {
        return isDebug(getApplicationContext());
    }

    /** True when the application is built debuggable. */
    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
