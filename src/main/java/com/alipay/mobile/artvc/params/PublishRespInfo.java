/*
 * Publish reply: a status, tag, stream id, and ICE servers and config kept as raw strings.
 */
package com.alipay.mobile.artvc.params;

public class PublishRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String tag;
    public String streamId;
    public String iceServers;
    public String config;
}
