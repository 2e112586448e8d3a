package com.alipay.stream.ismipcore.channel.protocol;

/**
 * Takes up a server session again on a new connection.
 */
public class SessionResumeRequest {
    public String sessionId;
}
