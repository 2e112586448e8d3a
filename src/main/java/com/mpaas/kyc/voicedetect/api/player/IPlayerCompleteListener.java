/*
 * Receives notice that playback has reached its end.
 */
package com.mpaas.kyc.voicedetect.api.player;

public interface IPlayerCompleteListener {
    void onCompletion();
}
