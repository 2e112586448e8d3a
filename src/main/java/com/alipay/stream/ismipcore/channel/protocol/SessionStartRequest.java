package com.alipay.stream.ismipcore.channel.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * Opens a session; sessionId is the client's business id.
 */
public class SessionStartRequest {
    public ChannelInfo channelInfo;
    public String extInfo;
    public String sessionId;
    public JSONObject config;
}
