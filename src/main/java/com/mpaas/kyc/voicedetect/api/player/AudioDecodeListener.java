/*
 * Receives how audio decoding ended: an error with code and message, a timeout, or success.
 */
package com.mpaas.kyc.voicedetect.api.player;

public interface AudioDecodeListener {
    void onError(int code, String msg);

    void onTimeout();

    void onSuccess();
}
