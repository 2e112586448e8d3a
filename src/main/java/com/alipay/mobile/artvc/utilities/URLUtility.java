package com.alipay.mobile.artvc.utilities;

/**
 * Addresses of the signalling servers and of the environment switch. Every server type goes to the
 * address in the system property "artvc.server", by default a signalling server on this machine.
 */
public class URLUtility {
    public static final String SERVER_PROPERTY = "artvc.server";
    private static final String LOCAL_SERVER = "ws://127.0.0.1:8800/artvc";

    public enum ENV_TYPE {SETTING, ONLINE, TEST, DEV, PRE}

    public enum SERVER_TYPE {ONLINE, PRE, DEV, TEST, SANDBOX, CLOUD}

    /**
     * SETTING is the settings provider that holds the chosen environment; the others are the values
     * it may hold.
     */
    public static String getEnvUrl(ENV_TYPE type) {
        if (type == ENV_TYPE.SETTING) {
            return "content://com.alipay.mobile.artvc.env/env";
        }
        return type.name().toLowerCase();
    }

    public static String getServerUrl(SERVER_TYPE type) {
        return System.getProperty(SERVER_PROPERTY, LOCAL_SERVER);
    }
}
