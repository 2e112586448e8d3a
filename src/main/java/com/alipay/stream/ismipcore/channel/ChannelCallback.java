package com.alipay.stream.ismipcore.channel;

/**
 * Events of a WebSocketChannel. Codes of onDisconnected are the websocket client's close codes
 * (3 = connection lost).
 */
public interface ChannelCallback {
    void onError(String msg);

    void onConnected();

    void onDisconnected(int code, String reason);

    void onMessage(String message);
}
