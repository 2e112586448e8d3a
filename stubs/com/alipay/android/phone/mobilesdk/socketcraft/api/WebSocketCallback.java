package com.alipay.android.phone.mobilesdk.socketcraft.api;

import java.nio.ByteBuffer;

/**
 * Stand-in for the mobile framework's websocket client callback.
 */
public interface WebSocketCallback {
    void onSocketOpen();

    void onSocketClose();

    void onSocketMessage(ByteBuffer data);

    void onSocketMessage(String message);

    void onSocketError(String error);
}
