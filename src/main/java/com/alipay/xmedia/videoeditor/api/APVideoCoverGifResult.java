package com.alipay.xmedia.videoeditor.api;

/** The cover GIF: file, size in bytes, picture size and duration in ms. */
public class APVideoCoverGifResult {
    public String gifPath;
    public int gifSize;
    public int width;
    public int height;
    public int gifDuration;
}
