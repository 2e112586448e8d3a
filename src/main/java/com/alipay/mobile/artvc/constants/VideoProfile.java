package com.alipay.mobile.artvc.constants;

/**
 * PROFILE_CUSTOM takes size, fps and bitrate from the publish config.
 */
public enum VideoProfile {
    PROFILE_DEFAULT,
    PROFILE_CUSTOM
}
