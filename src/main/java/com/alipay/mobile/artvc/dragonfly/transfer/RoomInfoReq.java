/*
 * Room-info request holder: a room code plus business names, token and uid.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class RoomInfoReq {
    public String roomCode;
    public String bizName;
    public String subBiz;
    public String token;
    public String uid;
}
