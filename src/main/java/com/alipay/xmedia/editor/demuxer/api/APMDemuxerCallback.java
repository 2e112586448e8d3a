package com.alipay.xmedia.editor.demuxer.api;

import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;

/**
 * Results of a demuxer; override the events wanted.
 */
public abstract class APMDemuxerCallback {

    public void onStart(VideoInfo videoInfo) {
    }

    public void onDemuxerFrameAvailable(MediaFrame frame) {
    }

    public void onError(int code, String msg) {
    }

    /** Progress from 0 to 1. */
    public void onProgress(float percent) {
    }
}
