package com.mpaas.kyc.voicedetect.api.threea;

/**
 * Per uplink frame: the voice confidence, or that detection has not started.
 */
public interface ThreeAApplyCallback {
    void detectResult(float confidence);

    void noNeedDetect();
}
