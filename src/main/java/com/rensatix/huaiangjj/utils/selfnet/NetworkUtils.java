/*
 * True when NetUtils reports either Wi-Fi or mobile data; any other kind of link counts as
 * offline.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import com.rensatix.huaiangjj.utils.NetUtils;

/**
 * 是否有可用网络
 */
public class NetworkUtils {

    public static boolean isConnected() {
        return NetUtils.isWiFi() || NetUtils.isMobile();
    }
}
