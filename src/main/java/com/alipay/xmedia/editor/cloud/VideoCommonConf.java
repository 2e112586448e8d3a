package com.alipay.xmedia.editor.cloud;

/**
 * Switches of the video modules that a cloud config can turn off; with no cloud config they keep
 * their defaults.
 */
public class VideoCommonConf {

    /** Whether compressed audio may be passed through to the muxer. */
    public static boolean needTransmitType() {
        return true;
    }
}
