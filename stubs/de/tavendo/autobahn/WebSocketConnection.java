package de.tavendo.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

/**
 * Stand-in for the autobahn websocket connection, handing on to Java-WebSocket.
 */
public class WebSocketConnection implements WebSocket {
    private WebSocketClient client;

    public void connect(URI uri, final WebSocketConnectionObserver observer) {
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                observer.onOpen();
            }

            @Override
            public void onMessage(String message) {
                observer.onTextMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                observer.onBinaryMessage(payload);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                WebSocketCloseNotification notification;
                if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
                    notification = WebSocketCloseNotification.NORMAL;
                } else if (code == CloseFrame.NEVER_CONNECTED) {
                    notification = WebSocketCloseNotification.CANNOT_CONNECT;
                } else if (code == CloseFrame.ABNORMAL_CLOSE) {
                    notification = WebSocketCloseNotification.CONNECTION_LOST;
                } else if (code == CloseFrame.PROTOCOL_ERROR) {
                    notification = WebSocketCloseNotification.PROTOCOL_ERROR;
                } else {
                    notification = WebSocketCloseNotification.SERVER_ERROR;
                }
                observer.onClose(notification, reason);
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void disconnect() {
        client.close();
    }
}
