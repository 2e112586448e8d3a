package com.alipay.xmedia.videorecord.api.bean;

/** The camera that opened, and whether it opened for a switch. */
public class APCameraResult {
    public int facing;
    public boolean switchCamera;
}
