package com.mpaas.nebula.adapter.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the H5 container's offline-package loader: the packages are not in the tree, so
 * there is nothing to unpack; it keeps the app ids and versions it was given, the apps that can
 * be opened.
 */
public class MPaaSNebula {
    private static final MPaaSNebula INSTANCE = new MPaaSNebula();
    final Map<String, String> versions = new ConcurrentHashMap<>();

    public static MPaaSNebula getInstance() {
        return INSTANCE;
    }

    public void loadOffLineNebula(Context context, String configAsset, MPNebulaOfflineInfo... infos) {
        for (MPNebulaOfflineInfo info : infos) {
            versions.put(info.appId, info.version);
        }
    }
}
