package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

/**
 * Camera focus mode settings, fed by the Config service. The parsed object is kept as it came.
 */
public class CameraFocusModeConfig implements SubConfigInterface {
    private static final String TAG = "CameraFocusModeConfig";
    public static final String alipayConfigKey = "MRTC_CameraFocusMode";
    private JSONObject config = new JSONObject();

    @Override
    public boolean parseConfig(String configString) {
        try {
            config = JSON.parseObject(configString);
            Log.I(TAG, "parseConfig, result = " + toString());
            return config != null;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public String toString() {
        return "CameraFocusModeConfig{" + config + '}';
    }
}
