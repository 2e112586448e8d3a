/*
 * Holds the sound-volume reporting switch, the low-sound threshold and its duration, all parsed
 * from one JSON object; the defaults are on, 10 and 3000 ms.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

/**
 * Sound-volume reporting: enable, and the volume below which a sound counts as low for
 * lowSoundDurationMs before it is reported.
 */
public class AudioSoundConfig implements SubConfigInterface {
    private static final String TAG = "AudioSoundConfig";
    public static final String alipayConfigKey = "MRTC_AudioSoundConfig";
    public boolean enable = true;
    public int lowSoundValue = 10;
    public int lowSoundDurationMs = 3000;

    @Override
    public boolean parseConfig(String config) {
        try {
            JSONObject json = JSON.parseObject(config);
            // Only the integer 1 turns reporting on; 0, any other number, or a missing key (read
            // as 0) turns it off.
            enable = json.getIntValue("enable") == 1;
            // The three fields are set in order, so a failure on a later key leaves the earlier
            // ones already changed; missing keys become 0 rather than keeping the defaults.
            lowSoundValue = json.getIntValue("lowSoundValue");
            lowSoundDurationMs = json.getIntValue("lowSoundDurationMs");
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
        return "AudioSoundConfig{enable=" + enable + ", lowSoundValue=" + lowSoundValue
                + ", lowSoundDurationMs=" + lowSoundDurationMs + '}';
    }
}
