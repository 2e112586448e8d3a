/*
 * Collects recording settings as a chainable builder. Codec settings such as resolution, bitrates,
 * frame rate and audio format are forwarded into the wrapped EncoderParam. The output path, the
 * audio-track flag and the muxer data type are kept in this object's own fields, which
 * BloxNativeRecoder.newInstance reads to build its MuxerParam. The nested enums wrap the matching
 * Data types through their value field, which the setters pass on.
 */
package com.alipay.android.phone.blox.output;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.encoder.api.data.EncoderParam;

public final class EncoderParameter {
    
    /**
     * encoder param
     */
    public EncoderParam encoderParam =   EncoderParam.create();

    /**
     * output path
     */
    public String         outputPath;
    
    /**
     * need audio track
     */
    public boolean        needAudioTrack     = false;

    /**
     * muxer type
     */
    public Data.MuxerDataType  muxerDataType   = Data.MuxerDataType.EDIT;
    
    
    /**
     * setMuxerType maps CAMERA to Data.MuxerDataType.CAMERA and any other value, null included, to
     * EDIT.
     */
    public static enum MuxerType {
        CAMERA,
        EDIT
    }
    
    /**
     * Each constant carries the Data.TransmitType that setTransmitType forwards.
     */
    public static enum TransmitType {
        AUDIO(Data.TransmitType.AUDIO), NONE(Data.TransmitType.NONE);

        Data.TransmitType value;
        
        TransmitType(Data.TransmitType value) {
            this.value = value;
        }
        
    }
    
    /**
     * Each constant carries the Data.HandleType that setEncodeType forwards.
     */
    public static enum HandleType {
        AUDIO(Data.HandleType.AUDIO), 
        VIDEO(Data.HandleType.VIDEO),
        DEFAUL(Data.HandleType.DEFAUL);
        
        Data.HandleType value;

        HandleType(Data.HandleType value) {
            this.value = value;
        }

    }
    
    /**
     * Every new instance starts with transmit type AUDIO set on its EncoderParam.
     */
    public EncoderParameter() {
        setTransmitType(TransmitType.AUDIO);
    }
    
    public final EncoderParameter setResolution(int width, int height) {
        encoderParam.setResolution(width, height);
        return this;
    }

    public final EncoderParameter setVideoBitRate(int videoBitRate) {
        encoderParam.setVideoBitRate(videoBitRate);
        return this;
    }

    public final EncoderParameter setFrameRate(int frameRate) {
        encoderParam.setFrameRate(frameRate);
        return this;
    }

    public final EncoderParameter setIFrameInterval(int IFrameInterval) {
        encoderParam.setIFrameInterval(IFrameInterval);
        return this;
    }

    public final EncoderParameter setAudioBitRate(int audioBitRate) {
        encoderParam.setAudioBitRate(audioBitRate);
        return this;
    }

    /**
     * A null argument throws NullPointerException when .value is read.
     */
    public final EncoderParameter setEncodeType(HandleType encodeType) {
        encoderParam.setEncodeType(encodeType.value);
        return this;
    }

    public final EncoderParameter setSampleRate(int sampleRate) {
        encoderParam.setSampleRate(sampleRate);
        return this;
    }

    public final EncoderParameter setNumberOfChannel(int numberOfChannel) {
        encoderParam.setNumberOfChannel(numberOfChannel);
        return this;
    }

    public final EncoderParameter setTransmitType(TransmitType transType) {
        encoderParam.setTransmitType(transType.value);
        return this;
    }

    /**
     * Passed unchecked to MuxerParam.create when the recorder is created.
     */
    public final EncoderParameter setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    /**
     * Decides the muxer handle type in BloxNativeRecoder.newInstance: true gives DEFAUL, false
     * gives VIDEO.
     */
    public final EncoderParameter setNeedAudioTrack(boolean isNeedAudioTrack) {
        this.needAudioTrack = isNeedAudioTrack;
        return this;
    }
    
    public final EncoderParameter setMuxerType(MuxerType muxerType) {
        // For example, CAMERA gives Data.MuxerDataType.CAMERA, while EDIT or null gives
        // Data.MuxerDataType.EDIT.
        this.muxerDataType = muxerType == MuxerType.CAMERA ? Data.MuxerDataType.CAMERA : Data.MuxerDataType.EDIT;
        return this;
    }
    
}
