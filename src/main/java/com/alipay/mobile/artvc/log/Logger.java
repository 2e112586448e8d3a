package com.alipay.mobile.artvc.log;

/**
 * A log sink the app can hand to Log.setLogger or Log.setDebugLogger.
 */
public interface Logger {
    int v(String tag, String msg);

    int d(String tag, String msg);

    int i(String tag, String msg);

    int w(String tag, String msg);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
