/*
 * Device registration request holder, with business name, sign and uid fields.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class DeviceRegisterReq {
    public String bizName;
    public String subBiz;
    public String sign;
    public String uid;
}
