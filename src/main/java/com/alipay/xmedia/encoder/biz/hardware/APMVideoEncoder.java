package com.alipay.xmedia.encoder.biz.hardware;

import android.view.Surface;

public interface APMVideoEncoder extends APMEncoder {

    /** The surface the pictures to encode are drawn into; ready after init. */
    Surface getInputSurface();
}
