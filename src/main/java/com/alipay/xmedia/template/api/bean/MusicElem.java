package com.alipay.xmedia.template.api.bean;

/**
 * Background music; src is the audio file, weight its volume in the mix, and start and duration
 * (ms) the part of it that plays (all of it when duration is 0).
 */
public class MusicElem extends BaseElem {
    public String src;
    public float weight;
    public long start;
    public long duration;

    /** Where the part that plays starts, in µs. */
    public long startPos() {
        return start * 1000;
    }

    /** Where the part that plays ends, in µs. */
    public long endPos() {
        return (start + duration) * 1000;
    }

    @Override
    public String toString() {
        return "MusicElem{" + src + ", weight=" + weight + ", start=" + start + ", duration=" + duration + '}';
    }
}
