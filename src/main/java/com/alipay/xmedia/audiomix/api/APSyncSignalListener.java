package com.alipay.xmedia.audiomix.api;

/**
 * Flow control of the mixer's input tracks.
 */
public interface APSyncSignalListener {

    /** The track's pool is full: hold its data until notifySignal. */
    void waitSignal(int trackIndex);

    /** The track's pool has room again. */
    void notifySignal(int trackIndex);
}
