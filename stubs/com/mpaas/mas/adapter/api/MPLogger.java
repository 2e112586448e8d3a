package com.mpaas.mas.adapter.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the mobile analytics logger (a log collection service, not rebuilt): it keeps the
 * reported user and logs each call to logcat.
 */
public class MPLogger {
    private static final String TAG = "MPLogger";
    private static String userId;

    public static String getUserId() {
        return userId;
    }

    public static void reportUserLogin(String id) {
        userId = id;
        Log.i(TAG, "reportUserLogin " + id);
    }

    public static void uploadAll() {
        Log.i(TAG, "uploadAll");
    }

    public static void enableAutoLog() {
        Log.i(TAG, "enableAutoLog");
    }

    public static void reportLaunchTime(Activity activity) {
        Log.i(TAG, "reportLaunchTime " + activity.getClass().getName());
    }
}
