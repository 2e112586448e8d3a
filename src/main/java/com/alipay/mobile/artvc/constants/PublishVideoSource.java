package com.alipay.mobile.artvc.constants;

/**
 * Video source of a published stream; its name is the stream's tag on the wire.
 */
public enum PublishVideoSource {
    VIDEO_SOURCE_NULL,
    VIDEO_SOURCE_CAMERA,
    VIDEO_SOURCE_SCREEN,
    VIDEO_SOURCE_CUSTOM
}
