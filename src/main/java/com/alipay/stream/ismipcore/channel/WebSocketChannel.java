/*
 * Wraps one client WebSocket connection and passes its open, close, text and error notifications
 * to a ChannelCallback. The connection is created lazily on connect. Sends are skipped unless it
 * is connected. disconnect sends a close and forgets the connection, so the next connect builds a
 * new connection and handler.
 */
package com.alipay.stream.ismipcore.channel;

import android.os.Handler;

import com.alipay.stream.ismipcore.log.Log2;

import io.crossbar.autobahn.websocket.WebSocketConnection;
import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.types.ConnectionResponse;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

public class WebSocketChannel {

    private static final String TAG = WebSocketChannel.class.getSimpleName();

    private Handler handler;
    private WebSocketConnection connection;
    private ChannelCallback listener;
    private String url;
    /**
     * Replaced together with the connection in connect, so its owner always names the connection
     * it was created for.
     */
    private SocketHandler socketHandler;

    public WebSocketChannel(Handler handler, ChannelCallback listener) {
        this.handler = handler;
        this.listener = listener;
        this.socketHandler = new SocketHandler();
    }

    public final void connect(String url) {
        Log2.info(TAG, "websocket connect.");
        this.url = url;
        // A connection is reused across calls until disconnect clears it; connecting an already
        // connected one does nothing.
        if (connection == null) {
            connection = new WebSocketConnection();
            // Each connection gets its own handler so callbacks from a dropped connection can be
            // told apart from the current one.
            socketHandler = new SocketHandler();
            socketHandler.owner = connection;
        }

        if (!connection.isConnected()) {
            try {
                WebSocketOptions options = new WebSocketOptions();
                options.setTcpNoDelay(true);
                connection.connect(this.url, this.socketHandler, options);
            } catch (Exception e) {
                Log2.error(TAG, "connect exception: " + e);
                reportError("webSocket connection error: " + e.toString());
            }
        }
    }

    /**
     * Has no effect before connect or after disconnect, since the connection is null then.
     */
    public final void reconnect() {
        if (connection != null) {
            connection.reconnect();
        }
    }

    /**
     * Text and binary sends are silently skipped when not connected; nothing is queued for later.
     */
    public final void sendText(String msg) {
        Log2.info(TAG, "websocket send command = " + msg);
        if (hasConnection()) {
            connection.sendMessage(msg);
        }
    }

    public final void sendBytes(byte[] msg) {
        Log2.info(TAG, "websocket sendVoiceContent.");
        if (hasConnection()) {
            connection.sendMessage(msg, true);
        }
    }

    public final void disconnect() {
        Log2.info(TAG, "websocket disconnect.");
        if (hasConnection()) {
            connection.sendClose();
        }
        // Cleared even when the socket was not open, which lets a late onOpen detect that this
        // channel was dropped.
        connection = null;
    }

    public final boolean isConnected() {
        return hasConnection();
    }

    private boolean hasConnection() {
        return connection != null && connection.isConnected();
    }

    // notify error
    private void reportError(final String error) {
        Log2.info(TAG, error);
        // Posted so the listener sees the error on the handler's thread and after the connect call
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    // wss callbacks
    private final class SocketHandler extends WebSocketConnectionHandler {
        private WebSocketConnection owner;

        @Override
        public void onConnect(ConnectionResponse response) {
            super.onConnect(response);
        }

        @Override
        public void onOpen() {
            super.onOpen();
            Log2.info(WebSocketChannel.TAG, "websocket onOpen.");
            // The owner check tells a late open of a dropped connection apart from the current
            // one; only the current one reaches onConnected.
            if (owner != connection) {
                // Disconnected before the handshake finished: close this socket instead.
                if (owner != null) {
                    owner.sendClose();
                }
                return;
            }
            listener.onConnected();
        }

        @Override
        public void onClose(int code, String reason) {
            super.onClose(code, reason);
            Log2.info(WebSocketChannel.TAG, "websocket onClosed.");
            // Every close, with its code, reaches the listener; ChannelProcessor decides from the
            // code whether to reconnect.
            listener.onDisconnected(code, reason);
        }

        @Override
        public void onMessage(String message) {
            super.onMessage(message);
            Log2.info(WebSocketChannel.TAG, "websocket onTextMessage.");
            listener.onMessage(message);
        }

        /**
         * Binary frames from the server are only logged and not forwarded.
         */
        @Override
        public void onMessage(byte[] rawTextMessage, boolean binary) {
            super.onMessage(rawTextMessage, binary);
            Log2.info(WebSocketChannel.TAG, "websocket onRawTextMessage.");
        }

        @Override
        public void onPing() {
            super.onPing();
        }

        @Override
        public void onPing(byte[] payload) {
            super.onPing(payload);
        }

        @Override
        public void onPong() {
            super.onPong();
        }

        @Override
        public void onPong(byte[] payload) {
            super.onPong(payload);
        }

        @Override
        public void setConnection(WebSocketConnection webSocketConnection) {
            super.setConnection(webSocketConnection);
        }
    }
}
