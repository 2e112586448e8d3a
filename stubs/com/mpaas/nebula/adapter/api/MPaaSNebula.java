package com.mpaas.nebula.adapter.api;

import android.content.Context;

/**
 * Stand-in for the H5 container's offline-package loader: the packages are not in the tree, so
 * there is nothing to unpack.
 */
public class MPaaSNebula {
    private static final MPaaSNebula INSTANCE = new MPaaSNebula();

    public static MPaaSNebula getInstance() {
        return INSTANCE;
    }

    public void loadOffLineNebula(Context context, String configAsset, MPNebulaOfflineInfo... infos) {
    }
}
