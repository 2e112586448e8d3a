package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the mobile framework's launcher agent (minimal, for the RTC module): hands out the
 * process's application through a MicroApplicationContext.
 */
public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private MicroApplicationContext microApplicationContext;

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public synchronized MicroApplicationContext getMicroApplicationContext() {
        if (microApplicationContext == null) {
            microApplicationContext = new MicroApplicationContext(currentApplication());
        }
        return microApplicationContext;
    }

    public Context getApplicationContext() {
        return getMicroApplicationContext().getApplicationContext();
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
