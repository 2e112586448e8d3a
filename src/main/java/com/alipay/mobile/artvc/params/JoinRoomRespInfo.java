package com.alipay.mobile.artvc.params;

public class JoinRoomRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String roomId;
    public String rtoken;
    public String sessionId;
    public String config;
    public String extraInfo;
}
