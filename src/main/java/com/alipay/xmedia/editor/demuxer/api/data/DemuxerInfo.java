/*
 * Counters of one track's demuxing, printed by toString for the demux report: a support flag that
 * starts true and can only be cleared, and a count of extracted frames.
 */
package com.alipay.xmedia.editor.demuxer.api.data;

import com.alipay.xmedia.editor.common.Data;

/**
 * Counters of one track's demuxing, for the report.
 */
public class DemuxerInfo {
    private final Data.MediaType mMediaType;
    private boolean mSupport = true;
    private int mExtractFrameCount;

    public DemuxerInfo(Data.MediaType mediaType) {
        mMediaType = mediaType;
    }

    public void flagUnsupport() {
        mSupport = false;
    }

    public void incExtractFrameCount() {
        mExtractFrameCount++;
    }

    @Override
    public String toString() {
        return "DemuxerInfo{" + mMediaType + ", support=" + mSupport + ", extractFrames=" + mExtractFrameCount + '}';
    }
}
