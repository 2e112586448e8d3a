/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.video.editor;

public class PickerParam {
    public String src;
    public int dstWidth;
    public int dstHeight;
    public int debugLog;
    public int skipFrame;
}
