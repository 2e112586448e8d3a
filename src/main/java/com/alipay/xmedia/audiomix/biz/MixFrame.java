package com.alipay.xmedia.audiomix.biz;

/**
 * One track's block of PCM for one mix round; data is null when the track had nothing left.
 */
public class MixFrame {
    public byte[] data;
    public boolean isLast;
    public float weight;
    public int trackIndex;
}
