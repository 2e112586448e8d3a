/*
 * Holds one camera event as a name, an integer code and an untyped extra payload. All fields are
 * public and are filled either directly or through the three-argument constructor.
 */
package com.alipay.android.phone.blox.data.wrapper;

/**
 * !!注意!! 此类与底层blox数据一一对应，注意不要修改类名和方法名
 * 
 */
public class BloxCameraEvent {
    public String eventName;
    public int code;
    public Object extra;

	public BloxCameraEvent() {
        // can not be removed!
	}

    public BloxCameraEvent(String event, int errorcode, Object detail) {
        this.eventName = event;
        this.code = errorcode;
        this.extra = detail;
    }

    @Override
    public String toString() {
        // Prints every field, and the extra payload appears through its own toString.
        return "CameraEvent{" +
                "eventName='" + eventName + '\'' +
                ", code=" + code +
                ", extra=" + extra +
                '}';
    }
}
