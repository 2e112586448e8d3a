package com.alipay.xmedia.audiomix.api;

import com.alipay.xmedia.editor.common.MediaFrame;

public interface APAudioMixCallback {

    void onMixAudioStart();

    void onMixAudioError(int code, String msg);

    /** A mixed PCM frame in the output format; the last one is an end frame. */
    void onMixAudioFrameAvailable(MediaFrame mediaFrame);
}
