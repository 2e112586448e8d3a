package com.alipay.stream.ismipcore.channel.protocol;

/**
 * A server reply to a command, matched by requestId.
 */
public class SessionResponse {
    public long requestId;
    public int code;
    public String message;
    public int opcmd;
}
