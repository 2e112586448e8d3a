package com.alipay.xmedia.editor.muxer.api;

import android.view.Surface;

import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.muxer.APMVideoMuxerCallback;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.muxer.api.data.MuxerParam;

/**
 * Encodes frames and writes them to a file.
 */
public interface APMVideoMuxer {

    void init(EncoderParam encoderParam, MuxerParam muxerParam);

    void start();

    void encode(MediaFrame mediaFrame);

    void setMuxerCallback(APMVideoMuxerCallback muxerCallback);

    /** The surface video frames are drawn into. */
    Surface getInputSurface();

    void release();

    void stop();
}
