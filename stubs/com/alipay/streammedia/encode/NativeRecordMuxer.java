/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.encode;

import com.alipay.streammedia.mmengine.LibLoader;
import com.alipay.streammedia.mmengine.MMNativeException;

public class NativeRecordMuxer {

    /** The stand-in needs no native library. */
    public static void loadLibrariesOnce(LibLoader loader) throws MMNativeException {
    }
}
