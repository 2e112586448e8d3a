package com.alipay.xmedia.encoder.api.data;

import com.alipay.xmedia.editor.common.Data;

/**
 * Counters of one track's encoding, for the report.
 */
public class EncodeInfo {
    private Data.MediaType mMediaType;
    private EncoderParam mParam;
    private int mReceiveFrameCount;
    private int mEncodeFrameCount;
    private boolean mExceptEnd;

    public void init(EncoderParam param, Data.MediaType mediaType) {
        mParam = param;
        mMediaType = mediaType;
    }

    public void incReceiveFrame() {
        mReceiveFrameCount++;
    }

    public void incEncodeFrame() {
        mEncodeFrameCount++;
    }

    /** The codec gave no end of stream, so the end was forced. */
    public void flagExceptEnd() {
        mExceptEnd = true;
    }

    @Override
    public String toString() {
        return "EncodeInfo{" + mMediaType + ", received=" + mReceiveFrameCount + ", encoded=" + mEncodeFrameCount
                + ", exceptEnd=" + mExceptEnd + ", param=" + mParam + '}';
    }
}
