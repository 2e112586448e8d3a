package org.webrtc;

/**
 * Stand-in for WebRTC's SoftwareVideoEncoderFactory; no codec runs here.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    public SoftwareVideoEncoderFactory() {
    }
}
