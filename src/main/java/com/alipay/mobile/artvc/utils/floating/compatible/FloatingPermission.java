/*
 * Reports NOT_SUPPORTED for a null context and OK below Android M, where Settings.canDrawOverlays
 * does not exist. Otherwise it reports OK or NO_PERMISSION from that call.
 */
package com.alipay.mobile.artvc.utils.floating.compatible;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps.
 */
public class FloatingPermission {
    public enum Permission {OK, NO_PERMISSION, NOT_SUPPORTED}

    public static Permission checkFloatingWindowPermission(Context context) {
        if (context == null) {
            return Permission.NOT_SUPPORTED;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Permission.OK;
        }
        return Settings.canDrawOverlays(context) ? Permission.OK : Permission.NO_PERMISSION;
    }
}
