package com.alipay.mobile.artvc.websocket;

/**
 * A request frame together with its requestId.
 */
public class ProtocalMessage {
    public String msg;
    public long requestId;
}
