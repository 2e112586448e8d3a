/*
 * One encoded frame, or an end marker, passed to the encode callback. isEndFrame checks only the
 * frame type, and toString leaves out the size and time when bufferInfo is null.
 */
package com.alipay.xmedia.encoder.api.data;

import android.media.MediaCodec;

import com.alipay.xmedia.editor.common.Data;

import java.nio.ByteBuffer;

/**
 * One encoded frame; buffer and bufferInfo are null for an end without data.
 */
public class EncodeResult {
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo bufferInfo;
    public Data.MediaType mediaType;
    public Data.FrameType frameType;

    public boolean isEndFrame() {
        return frameType == Data.FrameType.FRAME_TYPE_END;
    }

    @Override
    public String toString() {
        return "EncodeResult{" + mediaType + ", " + frameType
                + (bufferInfo == null ? "" : ", size=" + bufferInfo.size + ", pts=" + bufferInfo.presentationTimeUs) + '}';
    }
}
