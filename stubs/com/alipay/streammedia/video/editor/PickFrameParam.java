/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.video.editor;

public class PickFrameParam {
    public String src;
    public int width;
    public int height;
    public int frameIndex;
    public int debugLog;
}
