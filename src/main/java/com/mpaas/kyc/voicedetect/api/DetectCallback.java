package com.mpaas.kyc.voicedetect.api;

/**
 * Told once a run of uplink frames above the confidence threshold has been seen.
 */
public interface DetectCallback {
    void onVoiceDetected();
}
