package com.alipay.android.phone.mobilecommon.multimedia.video.data;

/**
 * A video's properties: size as stored, rotation, size as shown, duration in ms.
 */
public class APVideoInfo {
    public String id;
    public int width;
    public int height;
    public int duration;
    public int rotation;
    public int correctWidth;
    public int correctHeight;
}
