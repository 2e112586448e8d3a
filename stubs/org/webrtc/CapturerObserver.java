package org.webrtc;

/**
 * Stand-in for WebRTC's capturer observer: receives the capturer's state and frames.
 */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
