package com.alipay.multimedia.ismis.rpcsync;

/**
 * A session signature and how long it stays valid, in seconds.
 */
public class SignatureInfo {
    public String signature;
    public int timeout;
}
