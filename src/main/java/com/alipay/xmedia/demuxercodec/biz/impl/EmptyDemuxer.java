/*
 * Serves as an audio demuxer that has nothing to do. It reports itself unsupported and already
 * finished, does no work on any call and gives zero for both durations.
 */
package com.alipay.xmedia.demuxercodec.biz.impl;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerInfo;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;

/**
 * Stands for the audio track when only video is handled: finished from the start.
 */
public class EmptyDemuxer implements IMediaDemuxer {
    private final DemuxerInfo mInfo = new DemuxerInfo(Data.MediaType.AUDIO);

    public EmptyDemuxer(DemuxerParam demuxerParam) {
        // The unsupported flag in its info tells readers of getInfo that there is no audio track
        // to handle.
        mInfo.flagUnsupport();
    }

    @Override
    public void setDemuxerCallback(APMDemuxerCallback callback) {
    }

    @Override
    public void assignProperity(VideoInfo videoInfo) {
    }

    @Override
    public boolean support() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean finishDemuxer() {
        // Finished from the start, so a loop that demuxes until finishDemuxer returns true ends at
        // once.
        return true;
    }

    @Override
    public boolean doDemuxer() {
        // Returns true so that a caller does not pause to wait on this demuxer.
        return true;
    }

    @Override
    public long getCurDuration() {
        return 0;
    }

    @Override
    public long getNeedDuration() {
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public DemuxerInfo getInfo() {
        return mInfo;
    }
}
