/*
 * Holds the thresholds of a loss-based bandwidth-estimation experiment, read from a flat JSON
 * object and rendered as one WebRTC field-trial entry. parseConfig sets the fields that
 * getFieldTrial formats.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class BweLossExperiment implements SubConfigInterface {
    private final static String TAG = "BweLossExperiment";
    public final static String alipayConfigKey = "MRTC_BweLossExperiment";
    public boolean enable = false;
    public float lowLossThreshold = 0.02f;
    public float highLossThreshold = 0.15f;
    public int minBandwidth = 300;

    /**
     * The order is low loss, high loss, minimum bandwidth, so the defaults give
     * Enabled-0.02,0.15,300/. The disabled form keeps the same numbers.
     */
    public String getFieldTrial() {
        //0.02 是低丢包率,0.15是高丢包率，300是最小带宽
        // "WebRTC-BweLossExperiment/Enabled-0.02,0.15,300/"
        return enable ? "WebRTC-BweLossExperiment/Enabled-" + lowLossThreshold + ","
                + highLossThreshold + "," + minBandwidth + "/" : "WebRTC-BweLossExperiment/Disabled-"
                + lowLossThreshold + "," + highLossThreshold + "," + minBandwidth + "/";
    }

    @Override
    public boolean parseConfig(String configString) {
        try {
            JSONObject jsonObject = JSON.parseObject(configString);
            // Absent keys read as 0, so a config holding only enable sets both thresholds and
            // minBandwidth to 0. enable is true only for the integer 1.
            enable = jsonObject.getIntValue("enable") == 1;
            lowLossThreshold = jsonObject.getFloatValue("lowLossThreshold");
            highLossThreshold = jsonObject.getFloatValue("highLossThreshold");
            minBandwidth = jsonObject.getIntValue("minBandwidth");
            Log.I(TAG, "parseConfig, result = " + toString());
            return true;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public String toString() {
        return "BweLossExperiment{" +
                "enable=" + enable +
                ", lowLossThreshold=" + lowLossThreshold +
                ", highLossThreshold=" + highLossThreshold +
                ", minBandwidth=" + minBandwidth +
                '}';
    }

}
