/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.mmengine;

/** Loads the engine's native libraries; the app hands in its loader. */
public interface LibLoader {

    void loadLibrary(String name);
}
