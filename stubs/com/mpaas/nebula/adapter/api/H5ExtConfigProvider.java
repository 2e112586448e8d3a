package com.mpaas.nebula.adapter.api;

/** Stand-in for the H5 container's configuration hook: the value of a switch, or null. */
public interface H5ExtConfigProvider {
    String getConfig(String key);
}
