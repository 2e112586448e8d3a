package com.alipay.mobile.artvc.dragonfly.transfer;

import java.util.List;

/**
 * devices holds the uids of the devices online.
 */
public class OnlineDevicesResp {
    public int code;
    public List<String> devices;
}
