package com.alipay.xmedia.gif.api;

/** The GIF made: its file, size in bytes, duration in ms and picture size. */
public class GifEncodeResult {
    public String path;
    public int dataSize;
    public int duration;
    public int width;
    public int height;
}
