/*
 * Holds a lazily created, process-wide key-value store of loosely typed values, with reads and
 * writes locked on the map itself. Callers get the single instance through getInstance and then
 * call put, get or clean on it.
 */
package com.alipay.mobile.artvc.utils;

import java.util.HashMap;

public class InfoManager {
    private final HashMap<String, Object> infoMap;

    private static InfoManager infoManager;

    private InfoManager() {
        infoMap = new HashMap<String, Object>();
    }

    public static InfoManager getInstance() {
        synchronized (InfoManager.class) {
            if (infoManager == null) {
                infoManager = new InfoManager();
            }

            return infoManager;
        }
    }

    public void put(String key, Object value) {
        synchronized (infoMap) {
            // A null value deletes the key, so the map holds no null values and get returns null
            // only for absent keys.
            if (value == null) {
                infoMap.remove(key);
                return;
            }

            infoMap.put(key, value);
        }
    }

    public Object get(String key) {
        synchronized (infoMap) {
            return infoMap.get(key);
        }
    }

    public boolean getBool(String key) {
        Object value = get(key);

        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        return false;
    }

    public void clean() {
        synchronized (infoMap) {
            infoMap.clear();
        }
    }
}
