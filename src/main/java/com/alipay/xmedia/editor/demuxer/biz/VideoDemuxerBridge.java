/*
 * Implements APMVideoDemuxer by forwarding every call to a CodecDemuxer built from the given
 * parameters, so the media graph depends only on the interface.
 */
package com.alipay.xmedia.editor.demuxer.biz;

import com.alipay.xmedia.demuxercodec.biz.CodecDemuxer;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.APMVideoDemuxer;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;

/**
 * The demuxer the media graph uses: decodes a video file through MediaCodec (CodecDemuxer).
 */
public class VideoDemuxerBridge implements APMVideoDemuxer {
    private final APMVideoDemuxer mDemuxer;

    public VideoDemuxerBridge(DemuxerParam param) {
        // The CodecDemuxer is created once, in the constructor, and lives as long as this bridge;
        // release is passed straight through to it.
        mDemuxer = new CodecDemuxer(param);
    }

    @Override
    public void executeDemuxer() {
        mDemuxer.executeDemuxer();
    }

    @Override
    public void setDemuxerCallback(APMDemuxerCallback callback) {
        mDemuxer.setDemuxerCallback(callback);
    }

    @Override
    public VideoInfo getVideoInfo() {
        return mDemuxer.getVideoInfo();
    }

    @Override
    public void release() {
        mDemuxer.release();
    }
}
