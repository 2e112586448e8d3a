/*
 * Online-devices request holder, with business name, token and uid fields.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class OnlineDevicesReq {
    public String bizName;
    public String subBiz;
    public String token;
    public String uid;
}
