package com.alipay.stream.ismipcore.channel;

/**
 * Session events of a ChannelProcessor, by business session id. Event ids: 100 session started,
 * 101 session exited, 102 connected (content: NetworkConnectEvent).
 */
public interface ChannelCallback2 {
    void onMessage(String sessionId, String message, boolean error, int type);

    void onDisconnected();

    void onError(String sessionId, String errorDetail);

    <T> void onEvent(int eventId, T content, String sessionId);
}
