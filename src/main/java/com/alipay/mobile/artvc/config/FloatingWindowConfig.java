/*
 * Holds per-biz floating-window switches parsed from an array under the "FloatingWindowConfig"
 * key. getParams picks an entry by substring matching on biz names, then falls back to an entry
 * named "MRTC_FW_Default" for both names, then to a fresh params object whose floatingWindow is
 * false. Because updateFromRoom returns false, ConfigManager subscribes this key through Config
 * instead of taking it from room config.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowConfig implements SubConfigInterface {
    private static final String TAG = "FloatingWindowConfig";
    public static final String alipayConfigKey = "FloatingWindowConfig";

    private List<FloatingWindowConfigParams> paramsList = new ArrayList<>();

    @Override
    public boolean parseConfig(String config) {
        try {
            JSONObject jsonObject = JSON.parseObject(config);
            // Expected input:
            // {"FloatingWindowConfig":[{"bizName":..,"subbiz":..,"floatingWindow":1}]}. A missing
            // array throws before clear, so the old list survives; a failure inside the loop
            // leaves the list partly rebuilt.
            JSONArray jsonArray = jsonObject.getJSONArray(alipayConfigKey);
            paramsList.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject sub = jsonArray.getJSONObject(i);
                FloatingWindowConfigParams params = new FloatingWindowConfigParams();
                params.bizName = sub.getString("bizName");
                params.subBiz = sub.getString("subbiz");
                // getIntValue gives 0 for a missing key, so only an explicit 1 enables the window.
                params.floatingWindow = sub.getIntValue("floatingWindow") == 1;
                paramsList.add(params);
            }

            Log.I(TAG, "parseConfig, result = " + toString());
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A stored name matches if it contains the requested one, e.g. bizName "chat,meeting" matches
     * "meeting"; null matches only null. A stored subBiz of "MRTC_FW_ALL", in any case, matches
     * every subBiz once the biz matches. The first matching entry in list order wins.
     */
    public FloatingWindowConfigParams getParams(String bizName, String subBiz) {
        Log.D(TAG, "FloatingWindowConfigParams bizName=" + bizName + " subBiz=" + subBiz);
        FloatingWindowConfigParams params = null;
        try {
            for (FloatingWindowConfigParams p : paramsList) {
                if (((p.bizName == null && bizName == null)
                    || (p.bizName != null && bizName != null && p.bizName.contains(bizName)))
                        &&
                        ((p.subBiz == null && subBiz == null)
                                || (p.subBiz != null && subBiz != null && p.subBiz.contains(subBiz))
                                || "MRTC_FW_ALL".equalsIgnoreCase(p.subBiz))
                ) {
                    params = p;
                    break;
                }
            }

            if (params == null) {
                for (FloatingWindowConfigParams p : paramsList) {
                    // An entry with a null name throws here; the catch ends the search and the
                    // fresh params below are returned.
                    if (p.bizName.equalsIgnoreCase("MRTC_FW_Default")
                            && p.subBiz.equalsIgnoreCase("MRTC_FW_Default")) {
                        params = p;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.E(TAG, "getParams failed, " + e.getMessage());
        }

        if (params == null) {
            params = new FloatingWindowConfigParams();
        }

        return params;
    }

    @Override
    public String toString(){
        return "FloatingWindowConfig{" +
                "paramsList=" + paramsList +
                '}';
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    public static class FloatingWindowConfigParams {
        public String bizName;
        public String subBiz;
        public boolean floatingWindow = true;

        /**
         * Resets the initializer's true, so any lookup without a matching entry reports
         * floatingWindow false.
         */
        public FloatingWindowConfigParams() {
            floatingWindow = false;
        }

        @Override
        public String toString(){
            return TAG + "{" +
                    "bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", floatingWindow=" + floatingWindow +
                    '}';
        }
    }
}
