package com.alipay.stream.ismipcore.audio;

/**
 * What AudioEngine reports: encoded frames, status changes, timing figures and sound level.
 */
public interface AudioEngineCallback {
    void onAudioData(byte[] data, int length);

    void onStatus(AudioEngine.AudioStatus status);

    void onAudioWorkingStatistic(long startTime, long stopTime, long audioRecordInitTime,
                                 long startRecordingTime, long switchThreadTime, long audioRecordReleaseTime);

    void onIntensityOfSound(int db);
}
