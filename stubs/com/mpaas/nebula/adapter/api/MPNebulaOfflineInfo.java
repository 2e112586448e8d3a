package com.mpaas.nebula.adapter.api;

/** Stand-in for the H5 container's description of a bundled offline package. */
public class MPNebulaOfflineInfo {
    final String appId;
    final String version;

    public MPNebulaOfflineInfo(String offlineFileName, String appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
