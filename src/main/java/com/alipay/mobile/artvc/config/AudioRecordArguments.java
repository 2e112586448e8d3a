/*
 * Holds the retry count for starting the audio recorder, read from JSON text filed under
 * MRTC_AudioRecordArguments; the count stays at its default of 2 until a parse succeeds.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.log.Log;

/**
 * How many times the audio recorder may retry its start.
 */
public class AudioRecordArguments implements SubConfigInterface {
    private static final String TAG = "AudioRecordArguments";
    public static final String alipayConfigKey = "MRTC_AudioRecordArguments";
    public int audioStartRetryTimes = 2;

    @Override
    public boolean parseConfig(String config) {
        try {
            // fastjson's getIntValue yields 0 for a missing key, so a JSON object without it sets
            // the count to 0 rather than keeping 2; if parsing throws, the field keeps its old
            // value and false is returned.
            audioStartRetryTimes = JSON.parseObject(config).getIntValue("audioStartRetryTimes");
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
        return "AudioRecordArguments{audioStartRetryTimes=" + audioStartRetryTimes + '}';
    }
}
