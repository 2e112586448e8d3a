package com.alipay.android.phone.mobilesdk.socketcraft.api;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Stand-in for the mobile framework's WebSocket client (the framework is not served), over
 * org.java-websocket. One object makes one connection. A connection that fails before it opens is
 * reported as an error; one that closes after it was open, as a close. Sending on a link that is
 * not open does nothing.
 */
public class DefaultWebSocketClient {
    private final WebSocketClient client;

    public DefaultWebSocketClient(URI uri, Map<String, String> headers, final WebSocketCallback callback) {
        client = new WebSocketClient(uri, headers) {
            private volatile boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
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
                if (opened) {
                    callback.onSocketClose();
                } else {
                    callback.onSocketError("connect failed, code = " + code + ", " + reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports it.
            }
        };
    }

    public void connect() {
        client.connect();
    }

    /**
     * The wss:// scheme of the URI already selects TLS.
     */
    public void connectWithSSL() {
        client.connect();
    }

    public void send(String message) {
        if (client.isOpen()) {
            client.send(message);
        }
    }

    public void close() {
        client.close();
    }
}
