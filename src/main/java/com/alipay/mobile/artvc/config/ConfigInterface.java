package com.alipay.mobile.artvc.config;

/**
 * Receives configuration text for one key, from a Config service or from the room.
 */
public interface ConfigInterface {
    void updateConfig(String configKey, String configs);
}
