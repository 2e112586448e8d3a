package com.alipay.stream.ismipcore.channel.protocol;

/**
 * Who asks: the app key, device, user and the signature token.
 */
public class SessionInitRequest {
    public String appKey;
    public String deviceId;
    public String userId;
    public String token;
}
