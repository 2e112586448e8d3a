package org.webrtc;

/**
 * Stand-in for WebRTC's video decoder factory; no codec runs here.
 */
public interface VideoDecoderFactory {
}
