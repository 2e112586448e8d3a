package org.webrtc;

/**
 * Stand-in for WebRTC's legacy stats observer.
 */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
