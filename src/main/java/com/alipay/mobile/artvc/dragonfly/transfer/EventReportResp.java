/*
 * Event report reply holder: a numeric code and a message, nothing else.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

public class EventReportResp {
    public int code;
    public String msg;
}
