package com.alipay.xmedia.capture.api;

/**
 * Receives microphone frames and capture errors (code, sub code, message).
 */
public interface APMAudioCaptureListener {
    void onAudioFrameAvailable(AudioFrame frame);

    void onError(int code, int subCode, String msg);
}
