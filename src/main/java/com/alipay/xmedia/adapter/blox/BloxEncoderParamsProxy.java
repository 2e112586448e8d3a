/*
 * Wraps one graph EncoderParameter behind chainable setters and the media modules' own enums, so
 * callers can set frame rate, key-frame interval, resolution, bitrates, output path, muxer, encode
 * type and audio format without naming graph types. getProxy hands out the wrapped parameter
 * itself.
 */
package com.alipay.xmedia.adapter.blox;

import com.alipay.android.phone.blox.output.EncoderParameter;

/**
 * The media modules' side of the graph recorder's settings: builds the graph's EncoderParameter.
 */
public class BloxEncoderParamsProxy {
    /**
     * Each constant carries the graph MuxerType of the same name, which setMuxerType passes on.
     */
    public enum BloxMuxerType {
        EDIT(EncoderParameter.MuxerType.EDIT),
        CAMERA(EncoderParameter.MuxerType.CAMERA);

        private final EncoderParameter.MuxerType mValue;

        BloxMuxerType(EncoderParameter.MuxerType value) {
            mValue = value;
        }
    }

    /**
     * Each constant carries the graph HandleType of the same name, which setEncodeType passes on.
     */
    public enum BloxHandleType {
        AUDIO(EncoderParameter.HandleType.AUDIO),
        VIDEO(EncoderParameter.HandleType.VIDEO),
        DEFAUL(EncoderParameter.HandleType.DEFAUL);

        private final EncoderParameter.HandleType mValue;

        BloxHandleType(EncoderParameter.HandleType value) {
            mValue = value;
        }
    }

    /** The sound reaches the recorder from the graph's mixer, as PCM, so the recorder encodes it. */
    private final EncoderParameter mParameter = new EncoderParameter()
            .setTransmitType(EncoderParameter.TransmitType.NONE);

    /**
     * Each setter writes straight into mParameter and returns this so calls chain; no value is
     * checked here.
     */
    public BloxEncoderParamsProxy setFrameRate(int frameRate) {
        mParameter.setFrameRate(frameRate);
        return this;
    }

    public BloxEncoderParamsProxy setIFrameInterval(int interval) {
        mParameter.setIFrameInterval(interval);
        return this;
    }

    public BloxEncoderParamsProxy setOutputPath(String outputPath) {
        mParameter.setOutputPath(outputPath);
        return this;
    }

    public BloxEncoderParamsProxy setResolution(int width, int height) {
        mParameter.setResolution(width, height);
        return this;
    }

    public BloxEncoderParamsProxy setVideoBitRate(int bitRate) {
        mParameter.setVideoBitRate(bitRate);
        return this;
    }

    public BloxEncoderParamsProxy setMuxerType(BloxMuxerType type) {
        mParameter.setMuxerType(type.mValue);
        return this;
    }

    public BloxEncoderParamsProxy setEncodeType(BloxHandleType type) {
        mParameter.setEncodeType(type.mValue);
        return this;
    }

    public BloxEncoderParamsProxy setNeedAudioTrack(boolean need) {
        mParameter.setNeedAudioTrack(need);
        return this;
    }

    public BloxEncoderParamsProxy setSampleRate(int sampleRate) {
        mParameter.setSampleRate(sampleRate);
        return this;
    }

    public BloxEncoderParamsProxy setNumberOfChannel(int channels) {
        mParameter.setNumberOfChannel(channels);
        return this;
    }

    public BloxEncoderParamsProxy setAudioBitRate(int bitRate) {
        mParameter.setAudioBitRate(bitRate);
        return this;
    }

    /**
     * Returns the same instance on every call, so setters called after getProxy still change what
     * the caller holds.
     */
    public EncoderParameter getProxy() {
        return mParameter;
    }

    @Override
    public String toString() {
        // Shows only the parameter's output path and its encoderParam field.
        return "BloxEncoderParamsProxy{" + mParameter.outputPath + ", " + mParameter.encoderParam + '}';
    }
}
