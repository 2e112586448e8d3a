/*
 * A no-op APMEncoder for a track that is not encoded. Every method does nothing, and getInfo
 * returns one counter object that is never initialized or counted, so it reports a null type and
 * zero counts.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncoderParam;

/**
 * Stands for a track that is not encoded: ignores everything.
 */
public class EmptyEncoder implements APMEncoder {
    private final EncodeInfo mInfo = new EncodeInfo();

    @Override
    public void init(EncoderParam param) {
    }

    @Override
    public void start() {
    }

    @Override
    public void encode(MediaFrame mediaFrame) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public void setEncodeCallback(APMEncodeCallback callback) {
    }

    @Override
    public EncodeInfo getInfo() {
        return mInfo;
    }
}
