/*
 * Static helpers that give callers clock readings, a logger keyed by an int level, and two ways to
 * build ARGB_8888 bitmaps from raw pixel data. Each method stands alone, and no state is shared
 * between calls.
 */
package com.alipay.android.phone.blox.framework;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 为Native 提供的工具方法
 *
 */
class JNIUtil {
    private static final String TAG = "JNIUtil";
    private static final String nativeTag = "Native";

    /**
     * These are the level codes that nativeLog accepts, from 0 (most severe) to 3 (least). Any
     * other value is dropped silently.
     */
    private static final int LOG_ERROR = 0;
    private static final int LOG_WARN = 1;
    private static final int LOG_INFO = 2;
    private static final int LOG_DEBUG = 3;

    /**
     * This is a monotonic clock for measuring intervals. Its value has no relation to wall-clock
     * time.
     */
    public static long systemNanoTime() {
        return System.nanoTime();
    }

    /**
     * Returns wall-clock milliseconds since the epoch, so the value can jump if the device clock
     * is changed.
     */
    public static long systemMillisTime() {
        return System.currentTimeMillis();
    }

    /**
     * Always logs at error level. It returns the decimal text of the index, so 7 gives "7".
     */
    static Object getTestObject(int index) {
        nativeLog(LOG_ERROR, "getTestObject index = " + index);
        return Integer.toString(index);
    }

    public static void nativeLog(int level, String content) {
        // Replacing null with an empty string means the logger never receives a null message.
        if (content == null) {
            content = "";
        }
        switch (level) {
            case LOG_DEBUG:
                // Each logger call is wrapped so that a failing logger cannot throw back into the
                // caller.
                try {
                    BloxLog.LogD(nativeTag, content);
                } catch (Throwable t) {

                }
                break;
            case LOG_INFO:
                try {
                    BloxLog.LogI(nativeTag, content);
                } catch (Throwable t) {
                }

                break;
            case LOG_WARN:
                try {
                    BloxLog.LogW(nativeTag, content);
                } catch (Throwable t) {
                }

                break;
            case LOG_ERROR:
                try {
                    BloxLog.LogE(nativeTag, content);
                } catch (Throwable t) {
                }
                break;
            // Unknown levels such as 4 or -1 produce no log output at all.
            default:
                break;
        }
    }

    /**
     * create a bitmap file for native
     * @param rgbaData rgbabuffer ,only ByteBuffer been support
     * @param width bitmap width
     * @param height bitmap height
     * @return bitmap file
     */
    public static Object nativeCreateBitmap(Object rgbaData, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so a 2x3 bitmap needs 24 bytes. copyPixelsFromBuffer
        // reads from the buffer's current position and throws if fewer bytes remain.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (rgbaData instanceof ByteBuffer) {
            bitmap.copyPixelsFromBuffer((Buffer) rgbaData);
        } else {
            // Anything other than a ByteBuffer, including null, still returns a bitmap of the
            // requested size, with its pixels left as freshly allocated.
            BloxLog.LogE(TAG, "nativeCreateBitmap empty rgbaData, empty bitmap return");
        }
        return bitmap;
    }

    /**
     *
     * @param rgbaData the rgbaData must be int array
     * @param width bitmap width
     * @param height bitmap height
     * @return the created bitmap, empty if rgbaData is not an int array
     */
    public static Object nativeCreateBitmapWithIntArray(Object rgbaData, int width, int height) {
        Bitmap bitmap;
        if (rgbaData instanceof int[]) {
            // Each int is one packed ARGB pixel, so the array needs at least width*height entries
            // (6 for 2x3). The bitmap built this way is immutable.
            bitmap = Bitmap.createBitmap((int[]) rgbaData, width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BloxLog.LogE(TAG, "empty bitmap created");
        }
        return bitmap;
    }
}
