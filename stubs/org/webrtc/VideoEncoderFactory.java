package org.webrtc;

/**
 * Stand-in for WebRTC's video encoder factory; no codec runs here.
 */
public interface VideoEncoderFactory {
}
