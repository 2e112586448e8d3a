/*
 * Reports whether the active network is connected and of a given type. It reads the connectivity
 * service from the application context held by LauncherApplicationAgent.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 当前连接的网络类型
 */
public class NetUtils {

    public static boolean isWiFi() {
        return isConnectedType(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobile() {
        return isConnectedType(ConnectivityManager.TYPE_MOBILE);
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) LauncherApplicationAgent.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields null, which isConnectedType treats as
        // false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static boolean isConnectedType(int type) {
        NetworkInfo info = activeNetwork();
        // All three checks must pass, so a network that is still connecting makes isWiFi return
        // false.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
