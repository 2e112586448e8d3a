/*
 * Receives a player's failures: an error with code and message, or a timeout.
 */
package com.mpaas.kyc.voicedetect.api.player;

public interface IPlayerErrListener {
    void onErr(int code, String msg);

    void onTimeout();
}
