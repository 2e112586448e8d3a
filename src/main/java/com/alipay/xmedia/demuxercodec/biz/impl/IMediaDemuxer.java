package com.alipay.xmedia.demuxercodec.biz.impl;

import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerInfo;

/**
 * One track's demuxer, driven by CodecDemuxer: start, then doDemuxer until finishDemuxer.
 */
public interface IMediaDemuxer {

    void setDemuxerCallback(APMDemuxerCallback callback);

    void assignProperity(VideoInfo videoInfo);

    boolean support();

    void start();

    boolean finishDemuxer();

    /** One step; false when nothing could be done, so the caller may wait a little. */
    boolean doDemuxer();

    /** Microseconds demuxed so far. */
    long getCurDuration();

    /** Microseconds to demux in total. */
    long getNeedDuration();

    void release();

    DemuxerInfo getInfo();
}
