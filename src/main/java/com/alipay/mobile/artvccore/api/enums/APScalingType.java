/*
 * Lists three aspect-ratio scaling modes, chosen by constant.
 */
package com.alipay.mobile.artvccore.api.enums;

public enum APScalingType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
