/*
 * Carries one audio frame: its PCM format (rate, channel count, bytes per sample, buffers per
 * second), the raw bytes and a mute flag.
 */
package com.alipay.mobile.artvc.params;

public class AlipayRtcAudioInfo {
    /**
     * Sample rate in HZ
     */
    public int sampleRate;
    /**
     * 1:mono   2:stereo
     */
    public int channels;
    /**
     * Bytes per sample
     */
    public int bytesPerSample;
    /**
     * Buffer number of every second
     */
    public int buffersPerSecond;

    /**
     * Raw frame bytes; toString prints only their length, or null when unset.
     */
    public byte[] data;

    /**
     * 标记当前音频帧是否静音
     */
    public boolean isMuted;

    /**
     * isMuted is left out of this output.
     */
    @Override
    public String toString() {
        return "AlipayRtcAudioInfo{" +
                "sampleRate=" + sampleRate +
                ", channels='" + channels + '\'' +
                ", bytesPerSample='" + bytesPerSample + '\'' +
                ", buffersPerSecond='" + buffersPerSecond + '\'' +
                ", data.length='" + (data == null ? null : data.length) + '\'' +
                '}';
    }
}
