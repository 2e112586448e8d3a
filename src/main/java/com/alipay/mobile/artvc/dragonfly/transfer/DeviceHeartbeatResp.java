/*
 * Heartbeat reply holder: a numeric code and a message text, with no logic.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class DeviceHeartbeatResp {
    public int code;
    public String msg;
}
