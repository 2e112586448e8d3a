package com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat;

/**
 * Stand-in for the mobile framework's websocket log sink.
 */
public interface SCLogCatInterface {
    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, Throwable throwable);

    void warn(String tag, String msg, Throwable throwable);

    void error(String tag, String msg);

    void error(String tag, Throwable throwable);

    void error(String tag, String msg, Throwable throwable);

    void printInfo(String tag, String msg);

    void printError(String tag, Throwable throwable);
}
