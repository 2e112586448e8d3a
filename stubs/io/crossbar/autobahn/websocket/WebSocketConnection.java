/*
 * Each open() builds a fresh java-websocket client from the URI, handler and options saved by
 * connect(), so reconnect() does nothing until connect() has run. Close codes come only from 1, 2,
 * 3, 4 and 6, and onPing and onPong are never called.
 */
package io.crossbar.autobahn.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

import io.crossbar.autobahn.websocket.types.ConnectionResponse;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

/**
 * Stand-in for autobahn-java's WebSocket client (not served by Maven Central), backed by
 * org.java-websocket. Callbacks run on the socket's own thread. A link that drops after it was open
 * closes with code 3 (connection lost); reconnect() dials the same URL with the same handler.
 */
public class WebSocketConnection {
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;
    private static final int CLOSE_PROTOCOL_ERROR = 4;
    private static final int CLOSE_SERVER_ERROR = 6;

    private volatile WebSocketClient client;
    private URI uri;
    private WebSocketConnectionHandler handler;
    private WebSocketOptions options;

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /**
     * Throws IllegalArgumentException for a URL that is not ws:// or wss://.
     */
    public void connect(String url, WebSocketConnectionHandler handler, WebSocketOptions options) {
        URI uri = URI.create(url);
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new IllegalArgumentException("unsupported scheme: " + url);
        }
        this.uri = uri;
        this.handler = handler;
        this.options = options == null ? new WebSocketOptions() : options;
        handler.setConnection(this);
        open();
    }

    public boolean reconnect() {
        if (uri == null || isConnected()) {
            return false;
        }
        open();
        return true;
    }

    public void sendMessage(String payload) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(payload);
        }
    }

    public void sendMessage(byte[] payload, boolean isBinary) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            if (isBinary) {
                c.send(payload);
            } else {
                c.send(new String(payload, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }

    public void sendClose() {
        WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }

    private void open() {
        final WebSocketConnectionHandler h = handler;
        WebSocketClient c = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                h.onConnect(new ConnectionResponse());
                h.onOpen();
            }

            @Override
            public void onMessage(String message) {
                h.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                h.onMessage(payload, true);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                int closeCode;
                // A socket that never opened reports code 2 whatever code java-websocket gave.
                if (!opened) {
                    closeCode = CLOSE_CANNOT_CONNECT;
                } else if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
                    closeCode = CLOSE_NORMAL;
                } else if (code == CloseFrame.ABNORMAL_CLOSE) {
                    closeCode = CLOSE_CONNECTION_LOST;
                } else if (code == CloseFrame.PROTOCOL_ERROR) {
                    closeCode = CLOSE_PROTOCOL_ERROR;
                } else {
                    closeCode = CLOSE_SERVER_ERROR;
                }
                h.onClose(closeCode, reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports it.
            }
        };
        c.setTcpNoDelay(options.getTcpNoDelay());
        client = c;
        c.connect();
    }
}
