/*
 * Parses an ICE experiment switch and two timeouts, resetting all three to their defaults before
 * each parse so absent keys revert rather than keep old values. getFieldTrials formats them into a
 * field-trial string only when enabled. With enable true and no timeouts, the result is
 * "WebRTC-ICE-Experiment/Enabled-15000,30000/".
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ICEExperiment implements SubConfigInterface {
    private static final String TAG = "ICEExperiment";

    private static final String alipayConfigKey = "MRTC_ICEExperiment";

    private boolean enable;
    private int connectionWriteTimeoutMs;
    private int deadConnectionRecvTimeoutMs;

    /**
     * Defaults: disabled, 15000 ms write timeout, 30000 ms receive timeout for a dead connection;
     * used by both the constructor and each parse.
     */
    private void init(){
        enable = false;
        connectionWriteTimeoutMs = 15000;
        deadConnectionRecvTimeoutMs = 30000;
    }

    public ICEExperiment(){
        init();
    }

    @Override
    public boolean parseConfig(String config) throws JSONException {
        init();
        // Parse exceptions propagate; fields already reset by init stay at their defaults.
        JSONObject json = JSON.parseObject(config);
        Boolean enableValue = json.getBoolean("enable");
        if (enableValue != null) enable = enableValue;
        Integer writeTimeoutValue = json.getInteger("connectionWriteTimeoutMs");
        if (writeTimeoutValue != null) connectionWriteTimeoutMs = writeTimeoutValue;
        Integer recvTimeoutValue = json.getInteger("deadConnectionRecvTimeoutMs");
        if (recvTimeoutValue != null) deadConnectionRecvTimeoutMs = recvTimeoutValue;
        return true;
    }

    /**
     * Writes the write timeout first and the receive timeout second, separated by a comma; returns
     * an empty string when disabled.
     */
    public String getFieldTrials() {
        if (enable){
            return "WebRTC-ICE-Experiment/Enabled-"
                    + connectionWriteTimeoutMs + "," + deadConnectionRecvTimeoutMs
                    + "/";
        }
        return "";
    }

    @Override
    public String toString(){
        return alipayConfigKey+":{" +
                "enable:" + enable + "," +
                "connectionWriteTimeoutMs:" + connectionWriteTimeoutMs + "," +
                "deadConnectionRecvTimeoutMs:" + deadConnectionRecvTimeoutMs +
                "}";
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
