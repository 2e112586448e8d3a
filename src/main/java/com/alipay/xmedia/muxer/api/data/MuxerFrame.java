/*
 * One encoded sample for the muxer: its bytes, its track type and the codec's buffer info.
 */
package com.alipay.xmedia.muxer.api.data;

import android.media.MediaCodec;

import com.alipay.xmedia.editor.common.Data;

import java.nio.ByteBuffer;

public class MuxerFrame {
    public ByteBuffer buffer;
    public Data.MediaType mediaType;
    public MediaCodec.BufferInfo bufferInfo;

    /** True when there is nothing to write. */
    public boolean isEmptyBuffer() {
        // Zero or negative sizes count as empty, just like a missing buffer or a missing info.
        return buffer == null || bufferInfo == null || bufferInfo.size <= 0;
    }
}
