/*
 * Keeps one process-wide list of listeners. update hands each map entry to every listener whose
 * getKeys contains that key, calling listeners in registration order.
 */
package com.alipay.stream.ismipcore.config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands runtime settings (ISMIPManager.updateConfigs) to the listeners that watch their keys.
 */
public final class ConfigManager2 {

    public interface ConfigListener {
        List<String> getKeys();

        void onConfigUpdate(String key, String value);
    }

    private static final ConfigManager2 INSTANCE = new ConfigManager2();

    /**
     * Copy-on-write, so a registration during update leaves the running loop unchanged; the loop
     * keeps iterating the list it started with.
     */
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    public static ConfigManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * A listener added twice receives every matching value twice.
     */
    public void registerListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void update(Map<String, String> configs) {
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            for (ConfigListener listener : listeners) {
                // getKeys is asked again for each entry, not cached.
                if (listener.getKeys().contains(entry.getKey())) {
                    listener.onConfigUpdate(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
