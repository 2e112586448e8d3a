package com.alipay.mobile.artvc.dragonfly.transfer;

import java.util.List;

/**
 * Events of a registered device: its current room code and the devices online.
 */
public interface DragonflyEventListener {
    void onRoomCode(String roomCode);

    void onCurrentOnlineUsers(List<String> users);
}
