package com.mpaas.nebula.adapter.api;

/** Stand-in for the H5 container's offline-package update callback. */
public class MpaasNebulaUpdateCallback {
    public void onResult(boolean isUpdatedSuccess, boolean existUpdateApp) {
    }
}
