/*
 * Static logging facade used in place of android.util.Log. Each level first mirrors the message to
 * the optional debugLogger and ignores its result. It then returns the result of the optional main
 * logger, or falls back to android.util.Log when no logger is set. Both loggers are plain static
 * fields, so setting one to null turns its routing off.
 */
package com.alipay.mobile.artvc.log;

public class Log {

    private static Logger logger;

    private static Logger debugLogger;

    // ----------- 初始化函数 ------------

    private Log() {

    }

    /**
     * Replaces the main logger for all later calls; passing null sends output back to
     * android.util.Log.
     */
    public static void setLogger(Logger logger) {
        Log.logger = logger;
    }

    public static void setDebugLogger(Logger debugLogger) {
        Log.debugLogger = debugLogger;
    }

    // ----------- 对外的log方法, 逻辑增加null的判定 ------------

    public static int V(String tag, String msg) {
        // The debug logger only mirrors the message, so its return value never reaches the caller.
        if (debugLogger != null) {
            debugLogger.v(tag, msg);
        }
        if (logger != null) {
            return logger.v(tag, msg);
        }
        // Reached only when no main logger is set, so the platform log and the main logger never
        // both receive the same message.
        return android.util.Log.v(tag, msg);
    }

    public static int D(String tag, String msg) {
        if (debugLogger != null) {
            debugLogger.d(tag, msg);
        }
        if (logger != null) {
            return logger.d(tag, msg);
        }
        return android.util.Log.d(tag, msg);
    }

    /**
     * Custom loggers receive this call through their e method, while the platform fallback logs it
     * at debug level.
     */
    public static int D(String tag, String msg, Throwable tr) {
        if (debugLogger != null) {
            debugLogger.e(tag, msg, tr);
        }
        if (logger != null) {
            return logger.e(tag, msg, tr);
        }
        return android.util.Log.d(tag, msg, tr);
    }

    public static int I(String tag, String msg) {
        if (debugLogger != null) {
            debugLogger.i(tag, msg);
        }
        if (logger != null) {
            return logger.i(tag, msg);
        }
        return android.util.Log.i(tag, msg);
    }

    public static int W(String tag, String msg) {
        if (debugLogger != null) {
            debugLogger.w(tag, msg);
        }
        if (logger != null) {
            return logger.w(tag, msg);
        }
        return android.util.Log.w(tag, msg);
    }

    /**
     * Routes through E, so P messages are logged at error level on every path.
     */
    public static int P(String tag, String msg) {
        return E(tag, msg);
    }

    public static int E(String tag, String msg) {
        if (debugLogger != null) {
            debugLogger.e(tag, msg);
        }
        if (logger != null) {
            return logger.e(tag, msg);
        }
        return android.util.Log.e(tag, msg);

    }

    public static int E(String tag, Throwable thr, String msg) {
        if (debugLogger != null) {
            debugLogger.e(tag, msg, thr);
        }
        if (logger != null) {
            return logger.e(tag, msg, thr);
        }
        return android.util.Log.e(tag, msg, thr);
    }
}
