/*
 * Implements the module's Logger by forwarding each call to the matching android.util.Log method
 * and returning its result; only the three-argument e passes a Throwable on.
 */
package com.alipay.mobile.artvc.alipayLog;

import com.alipay.mobile.artvc.log.Logger;

/**
 * The logger the manager installs: every line goes to the system log under the module's tag
 * prefix.
 */
public class AlipayLog implements Logger {
    /**
     * A tag of "Peer" is logged as "ARTVC_Peer", so one logcat filter catches every line of the
     * module.
     */
    private static final String PREFIX = "ARTVC_";

    @Override
    public int v(String tag, String msg) {
        return android.util.Log.v(PREFIX + tag, msg);
    }

    @Override
    public int d(String tag, String msg) {
        return android.util.Log.d(PREFIX + tag, msg);
    }

    @Override
    public int i(String tag, String msg) {
        return android.util.Log.i(PREFIX + tag, msg);
    }

    @Override
    public int w(String tag, String msg) {
        return android.util.Log.w(PREFIX + tag, msg);
    }

    @Override
    public int e(String tag, String msg) {
        return android.util.Log.e(PREFIX + tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(PREFIX + tag, msg, tr);
    }
}
