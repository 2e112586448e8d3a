package com.alipay.stream.ismipcore.audio;

/**
 * One frame of 16-bit PCM samples on its way to the encoder.
 */
public final class AudioFrame {
    public short[] samples;
    public int length;

    public AudioFrame(short[] samples, int length) {
        this.samples = samples;
        this.length = length;
    }
}
