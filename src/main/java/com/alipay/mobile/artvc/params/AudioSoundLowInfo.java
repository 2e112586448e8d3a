package com.alipay.mobile.artvc.params;

/**
 * A stretch of low microphone volume: how long it lasted so far (ms) and its loudest level.
 */
public class AudioSoundLowInfo {
    public AudioSoundLowType type;
    public int timeDuration;
    public int maxV;

    public AudioSoundLowInfo copy() {
        AudioSoundLowInfo copy = new AudioSoundLowInfo();
        copy.type = type;
        copy.timeDuration = timeDuration;
        copy.maxV = maxV;
        return copy;
    }
}
