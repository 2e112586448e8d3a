package com.mpaas.cdp.util;

import android.content.Context;

public class DeviceUtil {
    /**
     * Height of the system navigation bar in pixels, 0 where the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !context.getResources().getBoolean(showId)) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
