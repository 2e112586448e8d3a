package com.alipay.mobile.artvc.config;

/**
 * One configuration registered with ConfigManager under getAlipayConfigKey(). A sub-config whose
 * updateFromRoom() is false is fed by the Config service instead of the room.
 */
public interface SubConfigInterface {
    boolean parseConfig(String config);

    boolean updateFromRoom();

    String getAlipayConfigKey();
}
