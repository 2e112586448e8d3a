package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5ViewProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the H5 container's entry points: plugins registered by class name with their
 * actions, the custom title view, and pages opened in {@link H5Activity} (an offline app by id,
 * or a URL), which carries the start bundle. An offline app opens only once its package is
 * loaded. There is no package server, so updateApp finds no newer version.
 */
public class MPNebula {
    private static final String TAG = "MPNebula";
    static final Map<String, List<String>> plugins = new ConcurrentHashMap<>();
    static H5ViewProvider viewProvider;

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        plugins.put(className, Arrays.asList(events));
    }

    public static void setCustomViewProvider(H5ViewProvider provider) {
        viewProvider = provider;
    }

    public static void startApp(String appId, Bundle params) {
        if (!MPaaSNebula.getInstance().versions.containsKey(appId)) {
            Log.e(TAG, "no offline package " + appId);
            return;
        }
        start(new Intent().putExtra(H5Activity.APP_ID, appId), params);
    }

    public static void startUrl(String url, Bundle params) {
        start(new Intent().putExtra(H5Activity.URL, url), params);
    }

    public static void updateApp(Map<String, String> apps, MpaasNebulaUpdateCallback callback, boolean force) {
        for (String appId : apps.keySet()) {
            String version = MPaaSNebula.getInstance().versions.get(appId);
            Log.i(TAG, "update " + appId + ": " + (version == null ? "not installed" : version + " is the newest"));
        }
        callback.onResult(false, false);
    }

    private static void start(Intent intent, Bundle params) {
        Activity top = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        Context context = top != null ? top : LauncherApplicationAgent.getInstance().getApplicationContext();
        intent.setClass(context, H5Activity.class).putExtra(H5Activity.PARAMS, params);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
