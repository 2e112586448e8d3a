/*
 * Room-info reply holder: code, message, room id and rtoken, as public fields.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class RoomInfoResp {
    public int code;
    public String msg;
    public String roomId;
    public String rtoken;
}
