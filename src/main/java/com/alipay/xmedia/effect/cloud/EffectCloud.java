package com.alipay.xmedia.effect.cloud;

/**
 * Switches of the effect modules that a cloud config can turn off; with no cloud config they keep
 * their defaults.
 */
public class EffectCloud {

    /** Whether sticker bitmaps larger than the screen are scaled down. */
    public static boolean needScaleBitmap() {
        return true;
    }
}
