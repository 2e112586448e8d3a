package com.alipay.mobile.artvc.params;

/**
 * StreamTag is the name of the published video source.
 */
public class PublishReqInfo {
    public String sessionId;
    public String StreamTag;
    public int fps;
    public int maxBitrate;
    public String resolution;
    public boolean audioEnable;
    public boolean videoEnable;
}
