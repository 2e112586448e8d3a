package org.webrtc.audio;

/**
 * Stand-in for WebRTC's audio device module: the factory starts recording while a connection
 * sends audio.
 */
public interface AudioDeviceModule {
    void startRecording();

    void stopRecording();

    void release();
}
