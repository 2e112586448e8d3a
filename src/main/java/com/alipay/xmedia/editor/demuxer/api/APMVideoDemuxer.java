package com.alipay.xmedia.editor.demuxer.api;

import com.alipay.xmedia.editor.common.VideoInfo;

public interface APMVideoDemuxer {

    void executeDemuxer();

    void setDemuxerCallback(APMDemuxerCallback callback);

    /** Blocks until the demuxer has read the file's properties. */
    VideoInfo getVideoInfo();

    void release();
}
