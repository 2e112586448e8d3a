package com.alipay.mobile.nebula.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the H5 container's provider registry: providers by interface name. */
public class H5Utils {
    private static final Map<String, Object> providers = new ConcurrentHashMap<>();

    public static void setProvider(String name, Object provider) {
        providers.put(name, provider);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProvider(String name) {
        return (T) providers.get(name);
    }
}
