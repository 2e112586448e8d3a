/*
 * Collects session settings through chained setters and serves them through getters named for the
 * session protocol. getDeviceId reports the device model instead of a stored value, and the
 * channel version and name are constants. getConfig builds a new JSON object on each call from the
 * sample rate, audio format, biz name, sub-biz and biz type, so later setter calls show up in the
 * next config.
 */
package com.alipay.stream.ismipcore.channel;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * Connection and session parameters of a ChannelProcessor: the biz name is the app key, the
 * signature the token; the audio settings go to the server as the session config.
 */
public class ChannelParamsBuilder {
    private String url;
    private String bizName;
    private String subBiz;
    private String signature;
    /**
     * Stays 0 until setSampleRate is called, and getConfig then sends 0.
     */
    private int sampleRate;
    private String audioFormat;
    private String uid;
    /**
     * Stays 0 until set; getConfig sends it as it is.
     */
    private int bizType;
    private String extraInfo;

    public ChannelParamsBuilder setServerUrl(String url) {
        this.url = url;
        return this;
    }

    public ChannelParamsBuilder setBizName(String bizName) {
        this.bizName = bizName;
        return this;
    }

    public ChannelParamsBuilder setSubBiz(String subBiz) {
        this.subBiz = subBiz;
        return this;
    }

    public ChannelParamsBuilder setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public ChannelParamsBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public ChannelParamsBuilder setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    public ChannelParamsBuilder setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public ChannelParamsBuilder setBizType(int bizType) {
        this.bizType = bizType;
        return this;
    }

    public ChannelParamsBuilder setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return bizName;
    }

    public String getDeviceId() {
        // Build.MODEL names the device model, so two devices of the same model report the same id.
        return Build.MODEL;
    }

    public String getUserId() {
        return uid;
    }

    public String getToken() {
        return signature;
    }

    public String getChannelVersion() {
        // Returns the same fixed value whatever the setters received.
        return "1.0";
    }

    public String getChannelName() {
        return "ismip-android";
    }

    public String getExtInfo() {
        return extraInfo;
    }

    /**
     * Fields that were never set go into the object as null or 0.
     */
    public JSONObject getConfig() {
        JSONObject config = new JSONObject();
        config.put("sampleRate", sampleRate);
        config.put("format", audioFormat);
        config.put("bizName", bizName);
        config.put("subBiz", subBiz);
        config.put("bizType", bizType);
        return config;
    }
}
