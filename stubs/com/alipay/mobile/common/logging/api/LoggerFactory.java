package com.alipay.mobile.common.logging.api;

import android.app.ActivityManager;
import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the mobile framework's logging entry (minimal, for the RTC module): the device
 * facts of the log context.
 */
public class LoggerFactory {
    private static final LogContext LOG_CONTEXT = new LogContext();

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static class LogContext {
        /** A device the system reports as low on memory. */
        public boolean isLowEndDevice() {
            ActivityManager am = (ActivityManager) LauncherApplicationAgent.getInstance()
                    .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        }
    }
}
