package com.alipay.android.phone.mobilesdk.socketcraft.api;

import java.nio.ByteBuffer;

/**
 * Stand-in for the mobile framework's socket client callback (the framework is not served): what
 * DefaultWebSocketClient reports, on the socket's own thread.
 */
public interface WebSocketCallback {
    void onSocketOpen();

    void onSocketClose();

    void onSocketMessage(ByteBuffer data);

    void onSocketMessage(String message);

    void onSocketError(String error);
}
