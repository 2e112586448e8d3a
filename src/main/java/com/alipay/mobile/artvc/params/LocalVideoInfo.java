/*
 * Chooses the local video source to publish; it is VIDEO_SOURCE_CAMERA unless changed.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishVideoSource;

public class LocalVideoInfo {
    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
}
