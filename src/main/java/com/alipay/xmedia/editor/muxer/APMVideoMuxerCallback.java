/*
 * A muxer event callback whose methods all default to no-ops, so a subclass overrides only the
 * events it needs.
 */
package com.alipay.xmedia.editor.muxer;

import com.alipay.xmedia.muxer.api.data.MuxerResult;

/**
 * Results of VideoMuxerBridge.
 */
public abstract class APMVideoMuxerCallback {

    public void onStart() {
    }

    public void onFinished(MuxerResult result) {
    }

    public void onError(int code, String msg) {
    }
}
