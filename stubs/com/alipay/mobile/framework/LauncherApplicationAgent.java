package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the mobile framework's launcher agent: holds the application and its
 * {@link MicroApplicationContext}. Set up by QuinoxlessFramework; it follows the process's current
 * application (a new one, as under a test host, gets a new context).
 */
public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private MicroApplicationContext microApplicationContext;

    public static LauncherApplicationAgent getInstance() {
        Application current = currentApplication();
        if (current != null) {
            INSTANCE.attach(current);
        }
        return INSTANCE;
    }

    /** Binds the agent to the application; a new application gets a new context. */
    public synchronized void attach(Application application) {
        if (microApplicationContext == null || microApplicationContext.getApplicationContext() != application) {
            microApplicationContext = new MicroApplicationContext(application);
        }
    }

    public MicroApplicationContext getMicroApplicationContext() {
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
