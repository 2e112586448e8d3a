package org.webrtc;

/**
 * Stand-in for WebRTC's DefaultVideoEncoderFactory; no codec runs here.
 */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
