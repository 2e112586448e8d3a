package org.webrtc;

/**
 * Stand-in for WebRTC's DefaultVideoDecoderFactory; no codec runs here.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
