package com.alipay.stream.ismipcore.channel.protocol;

/**
 * A command without payload, such as the acknowledgement of a server message.
 */
public class SessionControlRequest {
    public int opcmd;
    public long requestId;
    public String sessionId;
}
