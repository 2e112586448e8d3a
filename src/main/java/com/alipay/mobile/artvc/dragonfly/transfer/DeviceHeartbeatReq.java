/*
 * Plain data holder, with public fields only, for a device heartbeat request.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class DeviceHeartbeatReq {
    public String bizName;
    public String subBiz;
    public String token;
    public String uid;
}
