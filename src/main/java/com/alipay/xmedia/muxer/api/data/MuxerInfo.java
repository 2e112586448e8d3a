/*
 * Counts the frames received and the frames written for each track, and flags the start and the
 * finish of a mux job. toString is the only readout of the counts.
 */
package com.alipay.xmedia.muxer.api.data;

import com.alipay.xmedia.editor.common.Data;

/**
 * Counters of one mux job, for the report.
 */
public class MuxerInfo {
    private MuxerParam mParam;
    /**
     * Slot 0 counts video and slot 1 counts all other types.
     */
    private final int[] mReceiveFrameCount = new int[2];
    private final int[] mMuxerFrameCount = new int[2];
    private boolean mStarted;
    private boolean mFinished;

    /**
     * The param is kept only so toString can print it.
     */
    public void init(MuxerParam param) {
        mParam = param;
    }

    public void incReceiveFrameCount(MuxerFrame frame) {
        mReceiveFrameCount[index(frame)]++;
    }

    public void incMuxerFrameCount(MuxerFrame frame) {
        mMuxerFrameCount[index(frame)]++;
    }

    public void flagStart() {
        mStarted = true;
    }

    public void flagFinished() {
        mFinished = true;
    }

    private static int index(MuxerFrame frame) {
        // Any type that is not VIDEO, null included, counts in the audio slot.
        return frame.mediaType == Data.MediaType.VIDEO ? 0 : 1;
    }

    @Override
    public String toString() {
        return "MuxerInfo{received video/audio=" + mReceiveFrameCount[0] + "/" + mReceiveFrameCount[1]
                + ", written video/audio=" + mMuxerFrameCount[0] + "/" + mMuxerFrameCount[1]
                + ", started=" + mStarted + ", finished=" + mFinished + ", param=" + mParam + '}';
    }
}
