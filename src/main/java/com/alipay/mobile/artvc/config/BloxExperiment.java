/*
 * Keeps per-business Blox experiment entries, parsed from a JSON array, and picks the entry for a
 * business and sub-business pair. parseConfig clears and refills the list. getParams searches it
 * in order by substring match, then for an entry named MRTC_Blox_Default, and otherwise returns a
 * fresh entry with enable false and beautyLevel 0.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.List;

public class BloxExperiment implements SubConfigInterface {
    private final static String TAG = "BloxExperiment";
    public final static String alipayConfigKey = "MRTC_BloxExperiment";
    private List<BloxExperimentParams> paramsList = new ArrayList<>();

    public static class BloxExperimentParams {
        public String bizName;
        public String subBiz;
        public boolean enable = false;
        public float beautyLevel = 0;

        @Override
        public String toString() {
            return "BloxExperimentParams{" +
                    "bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", enable=" + enable +
                    ", beautyLevel=" + beautyLevel +
                    '}';
        }
    }

    @Override
    public boolean parseConfig(String configString) {
        try {
            // The input wraps the array under the same key that getAlipayConfigKey returns, e.g.
            // {"MRTC_BloxExperiment":[...]}. If that key is missing, size() throws after clear has
            // run, leaving the list empty.
            JSONArray jsonObjectArray = JSON.parseObject(configString).getJSONArray(alipayConfigKey);
            paramsList.clear();
            for (int i = 0; i < jsonObjectArray.size(); ++i) {
                JSONObject jsonObject = jsonObjectArray.getJSONObject(i);
                BloxExperimentParams params = new BloxExperimentParams();
                params.bizName = jsonObject.getString("bizName");
                // The JSON key is the lowercase subbiz, while the field is subBiz.
                params.subBiz = jsonObject.getString("subbiz");
                params.enable = jsonObject.getIntValue("enable") == 1;
                params.beautyLevel = jsonObject.getFloatValue("beautyLevel");
                paramsList.add(params);
            }
            Log.I(TAG, "parseConfig, result = " + toString());
            return true;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    public BloxExperimentParams getParams(String bizName, String subBiz) {
        BloxExperimentParams findBloxExperimentParams = null;
        try {
            for (BloxExperimentParams experimentParams : paramsList) {
                // Names match by containment: an entry with bizName "pay,live" matches a requested
                // "live". Both sides null also match; one side null does not. The first matching
                // entry wins.
                if ((experimentParams.bizName == null && bizName == null || experimentParams.bizName!=null && bizName!=null && experimentParams.bizName.contains(bizName)) &&
                        (experimentParams.subBiz == null && subBiz == null || experimentParams.subBiz!=null && subBiz!=null && experimentParams.subBiz.contains(subBiz))) {
                    findBloxExperimentParams = experimentParams;
                    break;
                }
            }
            // fall back to the default entry when no biz-specific entry matches
            if (findBloxExperimentParams == null) {
                for (BloxExperimentParams experimentParams : paramsList) {
                    // Only reached when nothing matched above. Both names must equal
                    // MRTC_Blox_Default, ignoring case.
                    if ("MRTC_Blox_Default".equalsIgnoreCase(experimentParams.bizName) && "MRTC_Blox_Default".equalsIgnoreCase(experimentParams.subBiz)) {
                        findBloxExperimentParams = experimentParams;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.E(TAG, "getParams failed, " + e.getMessage());
        }
        // Never returns null, so callers can read enable and beautyLevel directly.
        return findBloxExperimentParams!=null ? findBloxExperimentParams : new BloxExperimentParams();
    }

    @Override
    public String toString() {
        return "BloxExperiment{" +
                "paramsList=" + paramsList +
                '}';
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

}
