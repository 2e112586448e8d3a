/*
 * Each level method reads the volatile logger once into a local, so a concurrent setLogger, even
 * setLogger(null), cannot change it between the null check and the call.
 */
package com.alipay.stream.ismipcore.log;

import android.util.Log;

/**
 * Static logging front: goes to the Logger2 set by setLogger, or to android.util.Log without one.
 */
public final class Log2 {
    /**
     * volatile, so a logger set on one thread is seen by logging on other threads.
     */
    private static volatile Logger2 logger;

    private Log2() {
    }

    public static void setLogger(Logger2 l) {
        // Passing null brings back the android.util.Log fallback.
        logger = l;
    }

    public static void verbose(String tag, String msg) {
        Logger2 l = logger;
        if (l != null) {
            l.verbose(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        Logger2 l = logger;
        if (l != null) {
            l.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Logger2 l = logger;
        if (l != null) {
            l.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Logger2 l = logger;
        if (l != null) {
            l.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Logger2 l = logger;
        if (l != null) {
            l.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs at the info level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }
}
