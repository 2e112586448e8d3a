/*
 * Filters and formats log lines for the media modules. An instance made by getLogger holds a
 * module, a tag and a minimum level, which the chained setters change. Its p, d, w and e calls
 * drop lines below that level and write the rest under "module:tag". The static D, I, W and E
 * calls skip the level check and write under the tag they are given. Each getLogger call returns a
 * new instance, so settings never carry over from one logger to another.
 */
package com.alipay.xmedia.common.biz.log;

import android.util.Log;

/**
 * Logger of the media modules, written to android.util.Log. The tag shown is "module:tag"; a
 * message is written when its priority (Log.VERBOSE..Log.ERROR) is at least the logger's level.
 */
public class Logger {
    private static final String DEFAULT_MODULE = "xmedia";

    private String mModule = DEFAULT_MODULE;
    private String mTag;
    /**
     * Log priorities run from VERBOSE (2) to ERROR (6), so the default level lets every line
     * through.
     */
    private int mLogLevel = Log.VERBOSE;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public Logger setLogModule(String module) {
        mModule = module;
        return this;
    }

    public Logger setLogLevel(int level) {
        mLogLevel = level;
        return this;
    }

    public Logger setTag(String tag) {
        mTag = tag;
        return this;
    }

    /** Verbose output, used for per-frame traces. */
    public void p(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    public void d(String msg) {
        print(Log.DEBUG, msg, null);
    }

    public void w(String msg) {
        print(Log.WARN, msg, null);
    }

    public void e(String msg) {
        print(Log.ERROR, msg, null);
    }

    public void e(Throwable tr, String msg) {
        print(Log.ERROR, msg, tr);
    }

    private void print(int priority, String msg, Throwable tr) {
        // With the level at Log.WARN, d (3) is dropped while w (5) and e (6) are written.
        if (priority < mLogLevel) {
            return;
        }
        write(priority, mModule + ":" + mTag, msg, tr);
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // A throwable's stack trace follows the message on a new line; a null message is written
        // as "null".
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void D(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void I(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void W(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void E(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void E(String tag, Throwable tr, String msg) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void E(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }
}
