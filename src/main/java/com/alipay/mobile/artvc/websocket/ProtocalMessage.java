package com.alipay.mobile.artvc.websocket;

/**
 * A request ready to send: its JSON text and the requestId inside it.
 */
public class ProtocalMessage {
    public String msg;
    public long requestId;
}
