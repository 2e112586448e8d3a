/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.video.editor;

public class VideoGetFrameResult {
    public int code;
}
