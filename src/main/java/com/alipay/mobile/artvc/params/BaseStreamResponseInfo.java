/*
 * Pairs a BaseResponseInfo code and message with the id of one stream.
 */
package com.alipay.mobile.artvc.params;

public class BaseStreamResponseInfo {
    public BaseResponseInfo info;
    public String streamId;
}
