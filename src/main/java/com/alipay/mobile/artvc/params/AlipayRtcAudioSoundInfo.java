package com.alipay.mobile.artvc.params;

/**
 * Microphone volume, 0..100, reported timesPerSecond times a second.
 */
public class AlipayRtcAudioSoundInfo {
    public boolean mute;
    public int soundVolume;
    public int timesPerSecond;
}
