/*
 * The video form of the no-op encoder: it has no input surface, so getInputSurface returns null.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import android.view.Surface;

public class EmptyVideoEncoder extends EmptyEncoder implements APMVideoEncoder {

    @Override
    public Surface getInputSurface() {
        return null;
    }
}
