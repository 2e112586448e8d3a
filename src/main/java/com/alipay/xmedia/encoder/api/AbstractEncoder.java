package com.alipay.xmedia.encoder.api;

import android.view.Surface;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncoderParam;

import java.io.IOException;

/**
 * Encodes audio and video frames; results go to the encode callback.
 */
public abstract class AbstractEncoder {
    protected APMEncodeCallback mEncodeCallback;

    public void setEncodeCallback(APMEncodeCallback callback) {
        mEncodeCallback = callback;
    }

    public abstract void init(EncoderParam param) throws IOException;

    public abstract void start();

    public abstract void encode(MediaFrame frame);

    public abstract void release();

    /** Ends the tracks that have not received their end frame. */
    public abstract void stop();

    public abstract Surface getInputSurface();

    public abstract EncodeInfo getInfo(Data.MediaType mediaType);
}
