package com.alipay.mobile.artvc.params;

/**
 * The signalling server environments, as in URLUtility.SERVER_TYPE.
 */
public enum ServerType {
    ONLINE, PRE, DEV, TEST, SANDBOX, CLOUD
}
