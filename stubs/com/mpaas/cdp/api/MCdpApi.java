package com.mpaas.cdp.api;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the ad SDK's entry point (the ad service is not rebuilt): hands out the
 * application context the framework runs in.
 */
public class MCdpApi {
    private static final MCdpApi INSTANCE = new MCdpApi();

    public static class API {
        public static MCdpApi api() {
            return INSTANCE;
        }
    }

    public Context getApplicationContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }
}
