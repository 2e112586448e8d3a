package com.mpaas.nebula.adapter.api;

/** Stand-in for the H5 container's description of a bundled offline package. */
public class MPNebulaOfflineInfo {
    public MPNebulaOfflineInfo(String offlineFileName, String appId, String version) {
    }
}
