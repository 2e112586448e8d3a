/*
 * Stand-in for the result type of the native FFmpeg-based media engine (MMNativeEngine), which
 * can't be had: the converted PCM.
 */
package com.alipay.streammedia.mmengine.audio;

public class AudioBaseResult {
    public byte[] data;
}
