package com.alipay.xmedia.bmg.api;

import com.alipay.xmedia.editor.common.BgmInfo;

/**
 * Decodes a background-music file to PCM frames.
 */
public interface APMBgmDemuxer {

    void executeDemuxer();

    void setDemuxerCallback(APMBgmDemuxerCallback callBack);

    void release();

    /** Blocks until the file has been opened. */
    BgmInfo getBgmInfo();
}
