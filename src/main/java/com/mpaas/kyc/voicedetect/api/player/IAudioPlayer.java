package com.mpaas.kyc.voicedetect.api.player;

import com.mpaas.kyc.voicedetect.api.VoiceDetector;

/**
 * Plays an audio url or local file; with needDetect, the played audio goes to the voice detector.
 */
public interface IAudioPlayer {
    void setVoiceDetector(VoiceDetector voiceDetector);

    void start(String url);

    void start(String url, boolean needDetect, boolean reset);

    void stop();

    void release();

    void pause();

    long getCurrentPosition();

    long getDuration();
}
