package com.alipay.xmedia.muxer.biz.pts;

import android.util.SparseArray;

/**
 * Makes each track's times start at 0 and never go back, as the muxer requires.
 */
public class PtsAdjuster implements IPtsAdjuster {
    private final SparseArray<long[]> mTracks = new SparseArray<>(2);

    private PtsAdjuster() {
    }

    public static PtsAdjuster create() {
        return new PtsAdjuster();
    }

    /** Example: a track starting at 2000000 writes 0, 23000, ... for 2000000, 2023000, ... */
    @Override
    public synchronized long adjustPts(long pts, int track) {
        long[] firstAndLast = mTracks.get(track);
        if (firstAndLast == null) {
            firstAndLast = new long[]{pts, 0};
            mTracks.put(track, firstAndLast);
        }
        long adjusted = Math.max(pts - firstAndLast[0], firstAndLast[1]);
        firstAndLast[1] = adjusted;
        return adjusted;
    }
}
