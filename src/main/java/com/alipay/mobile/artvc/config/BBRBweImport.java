/*
 * Holds the settings of a BBR bandwidth-estimation experiment, read from a flat JSON object and
 * rendered as a WebRTC field-trial string. parseConfig overwrites the four public fields that
 * getFieldTrial then formats; before any parse, the defaults apply.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class BBRBweImport implements SubConfigInterface {
    private final static String TAG = "BBRBweImport";
    public final static String alipayConfigKey = "MRTC_BbrBweExperiment";
    public boolean enable = false;
    public float encodeFactor = 0.8f;
    public float smoothFactor = 0.1f;
    public int roundTimeMs = 300;

    public String getFieldTrial() {
        String fieldTrialString;
        //0.8 是编码重要度,0.1是探测重要度，300是最小轮次
        // "WebRTC-Video-BBR-RTP-TRANSPORT-CC/Enabled-300,0.8,0.1/"
        if (enable) {
            // With the defaults this gives WebRTC-Video-BBR-RTP-TRANSPORT-CC/Enabled-300,0.8,0.1/
            // and then appends the legacy packet-history trial, since field trials are
            // concatenated as name/value/ pairs.
            fieldTrialString = "WebRTC-Video-BBR-RTP-TRANSPORT-CC/Enabled-" + roundTimeMs + ","
                    + encodeFactor + "," + smoothFactor + "/";
            fieldTrialString += "WebRTC-UseRtpPacketHistoryLegacyStorageMode/Enabled/";
        } else {
            // The disabled form still carries the three numbers, e.g. Disabled-300,0.8,0.1/, and
            // adds no second trial.
            fieldTrialString = "WebRTC-Video-BBR-RTP-TRANSPORT-CC/Disabled-" + roundTimeMs + ","
                    + encodeFactor + "," + smoothFactor + "/";
        }
        return fieldTrialString;
    }

    @Override
    public boolean parseConfig(String configString) {
        try {
            JSONObject jsonObject = JSON.parseObject(configString);
            // fastjson's getIntValue and getFloatValue return 0 for absent keys, so a config
            // without roundTimeMs replaces 300 with 0. enable is true only for the integer 1.
            enable = jsonObject.getIntValue("enable") == 1;
            encodeFactor = jsonObject.getFloatValue("encodeFactor");
            smoothFactor = jsonObject.getFloatValue("smoothFactor");
            roundTimeMs = jsonObject.getIntValue("roundTimeMs");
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
    public String toString() {
        return "BBRBweImport{" +
                "enable=" + enable +
                ", encodeFactor=" + encodeFactor +
                ", smoothFactor=" + smoothFactor +
                ", roundTimeMs=" + roundTimeMs +
                '}';
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

}
