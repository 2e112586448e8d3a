/*
 * Mutable, chainable set of encoder settings. Instances come only from create(), which fills in
 * defaults: 720x1280, 30 fps, 1100800 video bit rate, 44100 Hz mono audio at 88000, both tracks
 * on, and no transmit. Most numeric setters ignore values that are not positive and keep the
 * previous value, whereas setFrameRate and the enum setters store whatever they are given.
 * hasAudio and hasVideo are derived from encodeType, and isTransmitAudio from transmitType.
 */
package com.alipay.xmedia.encoder.api.data;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.Resolution;

public class EncoderParam {

    private Resolution resolution; // 视频分辨率
    private int videoBitRate; // 视频码率
    private int frameRate; // 帧率
    private int iFrameInterval; // I帧间隔
    private int audioBitRate; // 音频码率
    private int sampleRate; // 采样率
    /**
     * Audio channel count, which defaults to 1.
     */
    private int numberOfChannel;
    /**
     * Decides which tracks hasAudio and hasVideo report. DEFAUL enables both.
     */
    private Data.HandleType encodeType;
    /**
     * NONE means no transmit mode. AUDIO makes isTransmitAudio true.
     */
    private Data.TransmitType transmitType;

    /**
     * The constructor is private, so the defaults set here apply to every instance made by
     * create().
     */
    private EncoderParam() {
        resolution = new Resolution(720,1280);
        videoBitRate = 1100800;
        audioBitRate = 88000;
        frameRate = 30;
        iFrameInterval = 1;
        sampleRate = 44100;
        numberOfChannel = 1;
        encodeType = Data.HandleType.DEFAUL;
        transmitType = Data.TransmitType.NONE;
    }

    /**
     * Builds a new Resolution from the width and height, so the copy and the original do not share
     * that object. The enum values are simply reused.
     */
    public EncoderParam clone() {
        EncoderParam cloned = new EncoderParam();
        cloned.resolution = new Resolution(resolution.width(), resolution.height());
        cloned.videoBitRate = videoBitRate;
        cloned.frameRate = frameRate;
        cloned.iFrameInterval = iFrameInterval;
        cloned.audioBitRate = audioBitRate;
        cloned.sampleRate = sampleRate;
        cloned.numberOfChannel = numberOfChannel;
        cloned.encodeType = encodeType;
        cloned.transmitType = transmitType;
        return cloned;
    }
    
    
    /**
     * A width or height that is not positive leaves the old resolution in place, but the frame
     * rate is always stored.
     */
    public EncoderParam setVideoParam(int width, int height, int frameRate) {
        setResolution(width, height).setFrameRate(frameRate);
        
        return this;
    }
    
    /**
     * The sample rate is set before the bit rate, so a bit rate that is not positive falls back to
     * 2.5 times the new sample rate. For example, (48000, 0, 2) gives an audio bit rate of 120000.
     */
    public EncoderParam setAudioParam(int sampleRate, int bitRate, int channel) {
        setSampleRate(sampleRate)
                .setAudioBitRate(bitRate)
                .setNumberOfChannel(channel);
        
        return this;
    }
    
    public static EncoderParam create() {
        return new EncoderParam();
    }

    /**
     * Both dimensions must be positive. Otherwise the whole resolution stays unchanged.
     */
    public EncoderParam setResolution(int width, int height) {
        if(width > 0 && height > 0) {
            this.resolution = new Resolution(width,height);
        }
        return this;
    }

    public EncoderParam setVideoBitRate(int videoBitRate) {
        if (videoBitRate <= 0) {
            return this;
        }
        
        this.videoBitRate = videoBitRate;
        return this;
    }

    public EncoderParam setEncodeType(Data.HandleType encodeType) {
        this.encodeType = encodeType;
        return this;
    }

    /**
     * Unlike the other numeric setters, this one does not check its value.
     */
    public EncoderParam setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }
    
    public EncoderParam setIFrameInterval(int interval) {
        if (interval <= 0) {
            return this;
        }
        
        iFrameInterval = interval;
        return this;
    }
    
    /**
     * A value that is not positive is replaced by 2.5 times sampleRate, cast to int. With 44100
     * that gives 110250. If sampleRate is not positive either, the bit rate is left unchanged.
     */
    public EncoderParam setAudioBitRate(int audioRate) {
        if (audioRate <= 0) {
            if(sampleRate > 0) {
                audioRate = (int) (2.5 * sampleRate);
            } else {
                return this;
            }
        }
        
        audioBitRate = audioRate;
        return this;
    }

    public EncoderParam setSampleRate(int rate) {
        if (rate <= 0) {
            return this;
        }
        
        this.sampleRate = rate;
        return this;
    }

    public EncoderParam setNumberOfChannel(int numberOfChannel) {
        if(numberOfChannel <= 0) {
            return this;
        }
        
        this.numberOfChannel = numberOfChannel;
        return this;
    }

    public EncoderParam setTransmitType(Data.TransmitType transmitType) {
        this.transmitType = transmitType;
        return this;
    }

    public Resolution resolution() {
        return resolution;
    }

    public int videoBitRate() {
        return videoBitRate;
    }

    public int frameRate() {
        return frameRate;
    }
    
    public int iFrameInterval() {
        return iFrameInterval;
    }

    /**
     * Returns the audio bit rate, not the sample rate.
     */
    public int audioRate() {
        return audioBitRate;
    }

    public int sampleRate() {
        return sampleRate;
    }

    public int numberOfChannel() {
        return numberOfChannel;
    }

    public Data.HandleType encodeType() {
        return encodeType;
    }

    public Data.TransmitType transmitType() {
        return transmitType;
    }

    /**
     * True for any transmit type other than NONE.
     */
    public boolean isTransmitType() {
        return transmitType != Data.TransmitType.NONE;
    }

    public boolean isTransmitAudio() {
        return transmitType == Data.TransmitType.AUDIO;
    }

    /**
     * DEFAUL counts as both audio and video, so it appears in both this check and hasVideo.
     */
    public boolean hasAudio() {
        return encodeType == Data.HandleType.AUDIO || encodeType == Data.HandleType.DEFAUL;
    }

    public boolean hasVideo() {
        return encodeType == Data.HandleType.VIDEO || encodeType == Data.HandleType.DEFAUL;
    }

    @Override
    public String toString() {
        return "EncoderParam{" +
                "resolution=" + resolution +
                ", videoBitRate=" + videoBitRate +
                ", frameRate=" + frameRate +
                ", iFrameInterval=" + iFrameInterval +
                ", audioBitRate=" + audioBitRate +
                ", sampleRate=" + sampleRate +
                ", numberOfChannel=" + numberOfChannel +
                ", encodeType=" + encodeType +
                ", transmitType=" + transmitType +
                '}';
    }
}
