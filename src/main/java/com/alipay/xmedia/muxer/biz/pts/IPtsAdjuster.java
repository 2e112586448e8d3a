package com.alipay.xmedia.muxer.biz.pts;

public interface IPtsAdjuster {

    /** The time to write for a frame of the given muxer track. */
    long adjustPts(long pts, int track);
}
