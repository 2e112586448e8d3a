package io.crossbar.autobahn.websocket;

import io.crossbar.autobahn.websocket.types.ConnectionResponse;

/**
 * Stand-in for autobahn-java's connection handler (not served by Maven Central): callbacks that do
 * nothing until overridden. Close codes: 1 normal, 2 cannot connect, 3 connection lost,
 * 4 protocol error, 6 server error.
 */
public class WebSocketConnectionHandler {
    public void onConnect(ConnectionResponse response) {
    }

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }

    public void onMessage(byte[] payload, boolean isBinary) {
    }

    public void onPing() {
    }

    public void onPing(byte[] payload) {
    }

    public void onPong() {
    }

    public void onPong(byte[] payload) {
    }

    public void setConnection(WebSocketConnection connection) {
    }
}
