/*
 * Abstract class whose three callbacks all have empty bodies, so a subclass overrides only the
 * ones it needs; each callback names the PublishVideoSource it concerns.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishVideoSource;

/**
 * Preview of a published custom or screen source.
 */
public abstract class AlipayRtcEngineCustomPublishListener {
    public void onCustomPublishPreviewInfo(PublishVideoSource publishVideoSource, ARTVCView artvcView) {
    }

    public void onCustomPublishPreviewFirstFrame(PublishVideoSource publishVideoSource) {
    }

    public void onCustomPublishPreviewStop(PublishVideoSource publishVideoSource) {
    }
}
