/*
 * Static wrappers over the xmedia Logger. They prefix every tag with "Blox_Java_" and turn any
 * message object into text, so the tag "Graph" logs as "Blox_Java_Graph".
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.xmedia.common.biz.log.Logger;

public class BloxLog {
    private static final String TAG_PREFIX = "Blox_Java_";

    public static void LogD(String TAG, Object message) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        Logger.D(TAG_PREFIX + TAG, String.valueOf(message));
    }

    public static void LogI(String TAG, Object message) {
        Logger.I(TAG_PREFIX + TAG, String.valueOf(message));
    }

    public static void LogW(String TAG, Object message) {
        Logger.W(TAG_PREFIX + TAG, String.valueOf(message));
    }

    public static void LogE(String TAG, Object message) {
        Logger.E(TAG_PREFIX + TAG, String.valueOf(message));
    }

    public static void LogE(String TAG, Object message, Throwable e) {
        Logger.E(TAG_PREFIX + TAG, String.valueOf(message), e);
    }
}
