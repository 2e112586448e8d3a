/*
 * Registration reply holder: code, message, token and heartbeat interval, with no logic.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * heartbeatInterval is in seconds.
 */
public class DeviceRegisterResp {
    public int code;
    public String msg;
    public String token;
    public int heartbeatInterval;
}
