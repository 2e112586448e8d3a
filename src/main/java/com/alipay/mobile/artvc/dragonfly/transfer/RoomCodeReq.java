/*
 * Room-code request holder: the room id plus business names, token and uid.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class RoomCodeReq {
    public String roomId;
    public String bizName;
    public String subBiz;
    public String token;
    public String uid;
}
