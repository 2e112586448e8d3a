/*
 * Parses a single integer "enable" flag, reset to 1 before each parse so a missing key means
 * enabled. getFieldTrials turns the flag into a field-trial string that is non-empty only when the
 * flag is 0. updateFromRoom returns true, so its values come from room config rather than a
 * subscribed key.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class DegradationPreferenceConfig implements SubConfigInterface{
    private static final String TAG = "DPConfig";
    private static final String alipayConfigKey = "MRTC_DPConfig";

    private int enable = 1;

    @Override
    public boolean parseConfig(String config) throws JSONException {
        Log.D(TAG, "DPConfig = " + config);
        JSONObject json = JSON.parseObject(config);
        // 默认是打开的
        enable = 1;
        // Exceptions from parsing propagate to the caller, which the interface allows through
        // JSONException.
        Integer enableValue = json.getInteger("enable");
        if (enableValue != null) {
            enable = enableValue;
        }
        Log.D(TAG, "DPConfig r = " + getFieldTrials());
        return true;
    }

    /**
     * Only exactly 0 yields the disabled trial; a value such as 2 gives an empty string here while
     * isEnable still reports false.
     */
    public String getFieldTrials() {
        if (enable == 0) {
            return "WebRTC-Preference-Experiment/Disabled/";
        }
        return "";
    }

    @Override
    public String toString() {
        return "MRTC_DPConfig" + " enable=" + enable;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

}
