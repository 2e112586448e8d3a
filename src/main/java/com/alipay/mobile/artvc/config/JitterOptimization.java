/*
 * Holds jitter-estimator settings read from a JSON config and renders them as one WebRTC
 * field-trial string. parseConfig overwrites the public fields from same-named JSON keys, and
 * getFieldTrial later joins them in a fixed order. getFieldTrial therefore reflects whatever
 * parseConfig last wrote, or the zero defaults if it never ran.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class JitterOptimization implements SubConfigInterface {
    private static final String TAG = "JitterOptimization";

    public static final String alipayConfigKey = "MRTC_JitterBufferExperiment";

    /**
     * Only chooses the Enabled- or Disabled- prefix; the eight values are appended in both cases.
     */
    public boolean enable = false;
    public double  upperBoundSigmas = 0.0;
    public int     maxFps = 0;
    public int     scaleToFps = 0;
    public double  noiseStdDevs = 0.0;
    public int     stdDevDelayOutlier = 0;
    public int     stdDevFramesizeOutlier = 0;
    public int     ignoreJitter = 0;
    public double  sigmaFactor = 0.0;

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    // Jitter Buffer algorithm optimization
    public String getFieldTrial() {
        //1. enable
        //2. upperBoundSigmas
        //3. maxFps
        //4. scaleToFps
        //5. noiseStdDevs
        //6. stdDevDelayOutlier
        //7. stdDevFramesizeOutlier
        //8. ignoreJitter
        //9. sigmaFactor
        String strJitterOptimization = enable
                ? ("WebRTC-JitterEstimator-Experiment/Enabled-" + upperBoundSigmas + "," + maxFps + "," + scaleToFps + "," + noiseStdDevs + "," + stdDevDelayOutlier + "," + stdDevFramesizeOutlier + "," + ignoreJitter + "," + sigmaFactor + "/")
                : ("WebRTC-JitterEstimator-Experiment/Disabled-" + upperBoundSigmas + "," + maxFps + "," + scaleToFps + "," + noiseStdDevs + "," + stdDevDelayOutlier + "," + stdDevFramesizeOutlier + "," + ignoreJitter + "," + sigmaFactor + "/"); // Disabled
        // With enable true, upperBoundSigmas 3.5, maxFps 30 and the rest at their defaults, this
        // returns "WebRTC-JitterEstimator-Experiment/Enabled-3.5,30,0,0.0,0,0,0,0.0/"; double
        // fields keep their ".0".
        return strJitterOptimization;
    }

    @Override
    public boolean parseConfig(String config) {
        try {
            JSONObject jsonObject = JSON.parseObject(config);

            // Only an integer value of exactly 1 turns this on; 0, 2 or an absent key (read as 0
            // by fastjson) leave it off.
            this.enable = jsonObject.getIntValue("enable") == 1;

            // Absent numeric keys read as 0, so a partial config zeroes the fields it omits.
            this.upperBoundSigmas = jsonObject.getDoubleValue("upperBoundSigmas");
            this.maxFps = jsonObject.getIntValue("maxFps");
            this.scaleToFps = jsonObject.getIntValue("scaleToFps");
            this.noiseStdDevs = jsonObject.getDoubleValue("noiseStdDevs");
            this.stdDevDelayOutlier = jsonObject.getIntValue("stdDevDelayOutlier");
            this.stdDevFramesizeOutlier = jsonObject.getIntValue("stdDevFramesizeOutlier");
            this.ignoreJitter = jsonObject.getIntValue("ignoreJitter");
            this.sigmaFactor = jsonObject.getDoubleValue("sigmaFactor");

            Log.I(TAG, "parseConfig, result = " + toString());
            return true;
        } catch (Exception e) {
            // If an exception is thrown partway, fields assigned before it keep their new values
            // and the rest keep their old ones.
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    @Override
    public String toString() {
        return "JitterOptimization{" +
                "enable=" + enable +
                ", upperBoundSigmas=" + upperBoundSigmas +
                ", maxFps=" + maxFps +
                ", scaleToFps=" + scaleToFps +
                ", noiseStdDevs=" + noiseStdDevs +
                ", stdDevDelayOutlier=" + stdDevDelayOutlier +
                ", stdDevFramesizeOutlier=" + stdDevFramesizeOutlier +
                ", ignoreJitter=" + ignoreJitter +
                ", sigmaFactor=" + sigmaFactor +
                '}';
    }

    @Override
    public boolean updateFromRoom() {
        // Does no work and always reports success.
        return true;
    }

}
