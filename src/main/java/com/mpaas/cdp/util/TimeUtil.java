package com.mpaas.cdp.util;

import android.os.SystemClock;

public class TimeUtil {
    /**
     * Milliseconds for measuring elapsed time: the clock the UI thread's delayed posts run on, which
     * does not jump when the wall clock is set.
     */
    public static long currentTimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
