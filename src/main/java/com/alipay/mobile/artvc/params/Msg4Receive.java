/*
 * A received message: its text, sending user, numeric id and timestamp, as plain fields.
 */
package com.alipay.mobile.artvc.params;

public class Msg4Receive {
    public String msg;
    public String user;
    public long msgId;
    public long timestamp;
}
