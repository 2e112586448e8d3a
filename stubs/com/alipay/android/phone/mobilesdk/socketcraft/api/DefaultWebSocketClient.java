/*
 * connect returns at once, because Java-WebSocket's connect opens the socket on its own thread,
 * where the callback later runs; onSocketClose gets no close code or reason.
 */
package com.alipay.android.phone.mobilesdk.socketcraft.api;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the mobile framework's websocket client, handing on to Java-WebSocket. Frames sent
 * before the socket is open fail, as with a real socket.
 */
public class DefaultWebSocketClient {
    private final WebSocketClient client;

    public DefaultWebSocketClient(URI serverUri, Map<String, String> headers, final WebSocketCallback callback) {
        client = new WebSocketClient(serverUri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                callback.onSocketOpen();
            }

            @Override
            public void onMessage(String message) {
                callback.onSocketMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                callback.onSocketMessage(bytes);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                callback.onSocketClose();
            }

            @Override
            public void onError(Exception ex) {
                callback.onSocketError(String.valueOf(ex.getMessage()));
            }
        };
    }

    public void connect() {
        client.connect();
    }

    public void connectWithSSL() {
        client.setSocketFactory(SSLSocketFactory.getDefault());
        client.connect();
    }

    public void send(String message) {
        client.send(message);
    }

    public void close() {
        client.close();
    }
}
