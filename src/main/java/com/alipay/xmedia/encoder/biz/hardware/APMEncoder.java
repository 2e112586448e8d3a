package com.alipay.xmedia.encoder.biz.hardware;

import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncoderParam;

import java.io.IOException;

/**
 * The encoder of one track.
 */
public interface APMEncoder {

    void init(EncoderParam param) throws IOException;

    void start();

    void encode(MediaFrame mediaFrame);

    /** Ends the track if its end frame has not come. */
    void stop();

    void release();

    void setEncodeCallback(APMEncodeCallback callback);

    EncodeInfo getInfo();
}
