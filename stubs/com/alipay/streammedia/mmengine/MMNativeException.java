/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had.
 */
package com.alipay.streammedia.mmengine;

/** A failure of the engine, with its code. */
public class MMNativeException extends Exception {
    private final int code;

    public MMNativeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
