/*
 * Parses a JSON object and stores each non-null value, in string form, under its key in one static
 * map.
 */
package com.alipay.stream.ismipcore.param;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the client facts given as statistic 18, e.g. {"ismip.statistic.appVersion": "1.0"}.
 */
public class ParamProcessor {
    private static final Map<String, String> PARAMS = new ConcurrentHashMap<>();

    public static void process(String json) {
        JSONObject object = JSON.parseObject(json);
        // When nothing parses to an object, nothing is stored.
        if (object == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            if (entry.getValue() != null) {
                // A later call overwrites an earlier value for the same key. A nested object is
                // stored as its JSON text.
                PARAMS.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }
}
