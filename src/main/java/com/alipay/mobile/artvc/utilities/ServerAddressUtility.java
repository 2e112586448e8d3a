/*
 * Exposes one server URL constant for each URLUtility.SERVER_TYPE value. Each constant is filled
 * by URLUtility.getServerUrl once, when this class is first initialized, and later reads return
 * those same strings.
 */
package com.alipay.mobile.artvc.utilities;

public class ServerAddressUtility {
    private static final String TAG = "ServerAddressUtility";

    public static final String
            SERVER_ONLINE = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.ONLINE),
            SERVER_PRE = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.PRE),
            SERVER_DEV = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.DEV),
            SERVER_TEST = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.TEST),
            SERVER_SANDBOX = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.SANDBOX),
            SERVER_CLOUD = URLUtility.getServerUrl(URLUtility.SERVER_TYPE.CLOUD);
}
