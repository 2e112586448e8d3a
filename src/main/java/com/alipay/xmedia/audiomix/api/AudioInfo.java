package com.alipay.xmedia.audiomix.api;

/**
 * Format of a PCM track and its weight in the mix. Two infos are equal when their format is,
 * whatever their weights.
 */
public class AudioInfo {
    public int sampleRate;
    public int numberOfChannel;
    public float weight;

    public AudioInfo(int sampleRate, int numberOfChannel, float weight) {
        this.sampleRate = sampleRate;
        this.numberOfChannel = numberOfChannel;
        this.weight = weight;
    }

    public boolean isZeroWeight() {
        return Float.compare(weight, 0) == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo other = (AudioInfo) o;
        return sampleRate == other.sampleRate && numberOfChannel == other.numberOfChannel;
    }

    @Override
    public int hashCode() {
        return 31 * sampleRate + numberOfChannel;
    }

    @Override
    public String toString() {
        return "AudioInfo{sampleRate=" + sampleRate + ", numberOfChannel=" + numberOfChannel + ", weight=" + weight + '}';
    }
}
