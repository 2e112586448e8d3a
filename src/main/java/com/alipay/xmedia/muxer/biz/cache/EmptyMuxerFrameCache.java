/*
 * A cache that keeps nothing: put drops the frame, pop gives null, and it reports empty with size
 * 0.
 */
package com.alipay.xmedia.muxer.biz.cache;

import com.alipay.xmedia.muxer.api.data.MuxerFrame;

/**
 * Keeps nothing: early frames are dropped.
 */
public class EmptyMuxerFrameCache implements IMuxerFrameCache {

    @Override
    public void put(MuxerFrame frame) {
    }

    @Override
    public MuxerFrame pop() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int size() {
        return 0;
    }
}
