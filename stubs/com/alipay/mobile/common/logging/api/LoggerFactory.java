package com.alipay.mobile.common.logging.api;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/** Stand-in for the mobile framework's logging entry: trace log to logcat, device facts. */
public class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static class TraceLogger {
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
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
