/*
 * Numeric code and message text, nested as the status part of several reply holders.
 */
package com.alipay.mobile.artvc.params;

public class BaseResponseInfo {
    public int code;
    public String msg;
}
