/*
 * Keeps a list of NACK tuning entries, each tagged with a bizName and subBiz, parsed from a JSON
 * array. Given a business pair, it picks one entry and renders it as a WebRTC field-trial string.
 * parseConfig replaces the list. getParams searches the list by substring match, then falls back
 * to an entry whose two names are both "MRTC_NACK_Default", and finally to a fresh object with the
 * built-in defaults. getFieldTrial calls getParams and formats whichever entry it returns.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.List;

public class NackOptimization implements SubConfigInterface {
    private static final String TAG = "NackOptimization";

    /**
     * Serves both as the key returned by getAlipayConfigKey and as the name of the array read
     * inside the JSON that parseConfig parses.
     */
    public static final String alipayConfigKey = "MRTC_NackOptimization";

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    /**
     * Kept in config order, which matters because getParams takes the first matching entry.
     */
    private List<NackOptimizationParams> paramsList = new ArrayList<>();

    // NACK Frequency control
    public String getFieldTrial(String bizName, String subBiz) {
        // Never null, since getParams falls back to a new defaults object.
        NackOptimizationParams nackOptimizationParams = getParams(bizName, subBiz);
        //1. enable (true/false)
        //2. increaseStep
        //3. decreaseRatio4LossRate10Percent
        //4. decreaseRatio4LossRate20Percent
        //5. decreaseRatio4LossRate30Percent
        //6. nacksWithinRtt
        //7. nackTimes
        String strNackOptimization = nackOptimizationParams.enable
                ? ("WebRTC-Video-NackOptimization/Enabled-" + nackOptimizationParams.increaseStep + "," + nackOptimizationParams.decreaseRatio4LossRate10Percents + "," + nackOptimizationParams.decreaseRatio4LossRate20Percents + "," + nackOptimizationParams.decreaseRatio4LossRate30Percents + "," + nackOptimizationParams.nacksWithinRtt + "," + nackOptimizationParams.nackTimes + "/")
                : ("WebRTC-Video-NackOptimization/Disabled-" + nackOptimizationParams.increaseStep + "," + nackOptimizationParams.decreaseRatio4LossRate10Percents + "," + nackOptimizationParams.decreaseRatio4LossRate20Percents + "," + nackOptimizationParams.decreaseRatio4LossRate30Percents + "," + nackOptimizationParams.nacksWithinRtt + "," + nackOptimizationParams.nackTimes + "/"); // Disabled
        // With no entry matched, the defaults give
        // "WebRTC-Video-NackOptimization/Disabled-0.05,0.9,0.8,0.7,2,10/".
        return strNackOptimization;
    }

    @Override
    public boolean parseConfig(String config) {
        try {
            JSONObject jsonObject = JSON.parseObject(config);
            // If the key is absent this is null, and the size call below throws; the exception is
            // caught and false is returned.
            JSONArray paramArray = jsonObject.getJSONArray(alipayConfigKey);

            // The list is cleared before parsing, so a failure on a later entry leaves only the
            // entries added before it.
            this.paramsList.clear();
            for (int i = 0; i < paramArray.size(); i++) {
                JSONObject param = paramArray.getJSONObject(i);
                NackOptimizationParams params = new NackOptimizationParams();

                params.bizName = param.getString("bizName");
                // The JSON key is the lowercase "subbiz", unlike the field name.
                params.subBiz = param.getString("subbiz");

                // Only an integer value of exactly 1 enables the entry.
                params.enable = param.getIntValue("enable") == 1;
                // Absent keys read as 0 rather than the class defaults, so an entry without
                // increaseStep gets 0.0, not 0.05.
                params.increaseStep = param.getFloatValue("increaseStep");
                params.decreaseRatio4LossRate10Percents = param.getFloatValue("decreaseRatio4LossRate10Percent");
                params.decreaseRatio4LossRate20Percents = param.getFloatValue("decreaseRatio4LossRate20Percent");
                params.decreaseRatio4LossRate30Percents = param.getFloatValue("decreaseRatio4LossRate30Percent");
                params.nacksWithinRtt = param.getIntValue("nacksWithinRtt");
                params.nackTimes = param.getIntValue("nackTimes");

                this.paramsList.add(params);
            }

            Log.I(TAG, "parseConfig, result = " + toString());
            return true;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
        }
        return false;
    }

    public NackOptimizationParams getParams(String bizName, String subBiz) {
        Log.I(TAG, "NackOptimizationParams.getParams:bizName=" + bizName + " subBiz=" + subBiz);

        NackOptimizationParams matchParams = null;
        try {

            for (NackOptimizationParams localParams : paramsList) {
                // A configured name matches when it contains the requested one as a substring, and
                // null matches only null. For example, a configured "live,meeting" matches a
                // request for "meeting", and a request for "" matches any non-null configured
                // name.
                if (((localParams.bizName == null && bizName == null) || (localParams.bizName != null && bizName != null && localParams.bizName.contains(bizName))) &&  //configured bizName must contain bizName
                        ((localParams.subBiz == null && subBiz == null) || (localParams.subBiz != null && subBiz != null && localParams.subBiz.contains(subBiz)))) {//configured subBiz must contain subBiz
                    matchParams = localParams;
                    break;
                }
            }

            // fall back to the default entry
            if (matchParams == null) {
                // Both names must equal the default marker, compared without regard to case.
                for (NackOptimizationParams params : paramsList) {
                    if ("MRTC_NACK_Default".equalsIgnoreCase(params.bizName) && "MRTC_NACK_Default".equalsIgnoreCase(params.subBiz)) {
                        matchParams = params;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // The exception is only logged; matchParams keeps whatever was found before it.
            Log.E(TAG, "getParams failed, " + e.getMessage());
        }

        if (null == matchParams) {
            // Without a specific or default entry, the result has enable false and the built-in
            // values, so the trial string reads Disabled.
            matchParams = new NackOptimizationParams();
        }

        Log.I(TAG, "NackOptimizationParams " + "matchParams=" + matchParams);

        return matchParams;
    }

    @Override
    public String toString() {
        return "NackOptimization{" +
                "paramsList=" + paramsList +
                '}';
    }

    @Override
    public boolean updateFromRoom() {
        // Does no work and always reports success.
        return true;
    }

    /**
     * Holds one tuning entry. Its field defaults apply only to the fallback object, because
     * parseConfig overwrites every numeric field of a parsed entry.
     */
    public static class NackOptimizationParams {
        public boolean enable = false;
        public float increaseStep = 0.05f;
        public float decreaseRatio4LossRate10Percents = 0.9f;
        public float decreaseRatio4LossRate20Percents = 0.8f;
        public float decreaseRatio4LossRate30Percents = 0.7f;
        public int nacksWithinRtt = 2;
        public int nackTimes = 10;
        public String bizName;
        public String subBiz;

        @Override
        public String toString() {
            return "NackOptimizationParams{" +
                    "bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", enable=" + enable +
                    ", increaseStep=" + increaseStep +
                    ", decreaseRatio4LossRate10Percents=" + decreaseRatio4LossRate10Percents +
                    ", decreaseRatio4LossRate20Percents=" + decreaseRatio4LossRate20Percents +
                    ", decreaseRatio4LossRate30Percents=" + decreaseRatio4LossRate30Percents +
                    ", nacksWithinRtt=" + nacksWithinRtt +
                    ", nackTimes=" + nackTimes +
                    '}';
        }
    }
}
