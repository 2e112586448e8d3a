package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * expired is the lifetime of the room code, in seconds.
 */
public class RoomCodeResp {
    public int code;
    public String msg;
    public String roomCode;
    public int expired;
}
