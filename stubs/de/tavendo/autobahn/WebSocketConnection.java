package de.tavendo.autobahn;

import java.net.URI;

import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

/**
 * Stand-in for the older autobahn-android WebSocket client (not served by Maven Central): hands on
 * to the io.crossbar.autobahn stand-in.
 */
public class WebSocketConnection implements WebSocket {
    private final io.crossbar.autobahn.websocket.WebSocketConnection connection =
            new io.crossbar.autobahn.websocket.WebSocketConnection();

    public void connect(URI uri, final WebSocketConnectionObserver observer) {
        connection.connect(uri.toString(), new WebSocketConnectionHandler() {
            @Override
            public void onOpen() {
                observer.onOpen();
            }

            @Override
            public void onClose(int code, String reason) {
                observer.onClose(WebSocketConnectionObserver.WebSocketCloseNotification.values()[code - 1], reason);
            }

            @Override
            public void onMessage(String payload) {
                observer.onTextMessage(payload);
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {
                observer.onBinaryMessage(payload);
            }
        }, new WebSocketOptions());
    }

    public void sendTextMessage(String payload) {
        connection.sendMessage(payload);
    }

    public void disconnect() {
        connection.sendClose();
    }
}
