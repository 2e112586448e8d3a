package org.webrtc;

/**
 * Stand-in for WebRTC's SoftwareVideoDecoderFactory; no codec runs here.
 */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    public SoftwareVideoDecoderFactory() {
    }
}
