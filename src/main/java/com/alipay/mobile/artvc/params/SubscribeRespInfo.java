package com.alipay.mobile.artvc.params;

/**
 * reqeustId is the id of the subscribe request that this reply answers.
 */
public class SubscribeRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String feedId;
    public long reqeustId;
    public String streamId;
    public String iceServers;
    public String config;
}
