package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the mobile framework's start: setup (from attachBaseContext) registers the
 * application, init (from onCreate) calls back onPostInit.
 */
public class QuinoxlessFramework {
    private static IInitCallback initCallback;

    public static void setup(Application application, IInitCallback callback) {
        LauncherApplicationAgent.getInstance().attach(application);
        initCallback = callback;
    }

    public static void init() {
        IInitCallback callback = initCallback;
        initCallback = null;
        if (callback != null) {
            callback.onPostInit();
        }
    }
}
