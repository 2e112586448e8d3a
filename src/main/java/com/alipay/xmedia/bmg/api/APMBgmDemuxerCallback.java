package com.alipay.xmedia.bmg.api;

import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.MediaFrame;

/**
 * Results of a background-music demuxer; override the events wanted.
 */
public abstract class APMBgmDemuxerCallback {

    public void onStart(BgmInfo bgmInfo) {
    }

    public void onDemuxerFrameAvailable(MediaFrame frame) {
    }

    public void onError(int code, String msg) {
    }

    public void onProgress(float progress) {
    }
}
