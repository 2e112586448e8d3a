/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.mmengine.video;

/** A file's properties as the engine reports them: avType 1 audio, 2 video, 3 both; duration in ms. */
public class VideoInfo {
    public int width;
    public int height;
    public int videoBitrate;
    public int audioBitrate;
    public int audioChannels;
    public int avType;
    public long duration;
    public float fps;
    public int rotation;
}
