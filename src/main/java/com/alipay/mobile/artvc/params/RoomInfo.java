/*
 * Room id and rtoken; copy returns a new RoomInfo with both fields set.
 */
package com.alipay.mobile.artvc.params;

public class RoomInfo {
    public String roomId;
    public String rtoken;

    public RoomInfo copy() {
        RoomInfo copy = new RoomInfo();
        copy.roomId = roomId;
        copy.rtoken = rtoken;
        return copy;
    }
}
