package org.webrtc;

/**
 * Stand-in for WebRTC's video sink: receives frames.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
