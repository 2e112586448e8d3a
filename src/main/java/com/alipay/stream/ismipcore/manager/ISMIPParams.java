package com.alipay.stream.ismipcore.manager;

/**
 * Parameters of a session: audio format ("opus" or "pcm"), biz, signature and source type
 * (16 microphone, 17 file, 18 data the caller offers).
 */
public class ISMIPParams {
    public String audioFormat = "opus";
    public String bizName;
    public String subBiz;
    public String signature;
    public String uid;
    public String extraInfo;
    public int sampleRate = 16000;
    public int bizType;
    public int sourceType = 16;
    /**
     * 0 lets the audio engine choose its default.
     */
    public int bitrate;

    public String getAudioFormat() {
        return audioFormat;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBiz() {
        return subBiz;
    }

    public String getSignature() {
        return signature;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
