package de.tavendo.autobahn;

/**
 * Stand-in for the older autobahn-android WebSocket API (not served by Maven Central): the observer
 * that WebSocketConnection calls back.
 */
public interface WebSocket {

    interface WebSocketConnectionObserver {
        /**
         * In the order of the close codes 1 to 7 of io.crossbar.autobahn's handler.
         */
        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
