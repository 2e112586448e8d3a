package com.alipay.stream.ismipcore.manager;

/**
 * Session events of ISMIPManager. finalFlag is 1 for the final result of a session, else 0.
 */
public interface ISMIPListener {
    void onMessage(String sessionId, String result, int error, int finalFlag);

    void onIntensityOfSound(int db);

    void onRecordingStart();

    void onRecordingStop();
}
