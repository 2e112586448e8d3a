package com.alipay.xmedia.muxer.biz.cache;

import com.alipay.xmedia.muxer.api.data.MuxerFrame;

/**
 * Holds the frames that arrive before the muxer has started.
 */
public interface IMuxerFrameCache {

    void put(MuxerFrame frame);

    /** The oldest frame, or null. */
    MuxerFrame pop();

    boolean isEmpty();

    int size();
}
