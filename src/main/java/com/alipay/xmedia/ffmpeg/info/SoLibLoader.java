package com.alipay.xmedia.ffmpeg.info;

import com.alipay.streammedia.mmengine.LibLoader;

/**
 * Loads the media engine's native libraries from the app.
 */
public class SoLibLoader implements LibLoader {

    @Override
    public void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
