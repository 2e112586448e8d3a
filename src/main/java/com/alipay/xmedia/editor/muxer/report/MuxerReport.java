/*
 * Gathers an encode-and-mux job's parameters, per-track encode counters, muxer info and two start
 * times through the mark methods, then logs them all in one debug line when report runs. Encoding
 * and muxing are timed separately, each from its own mark up to the single moment report is
 * called.
 */
package com.alipay.xmedia.editor.muxer.report;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.encoder.biz.EncodeUtils;
import com.alipay.xmedia.muxer.api.data.MuxerInfo;
import com.alipay.xmedia.muxer.api.data.MuxerParam;

/**
 * The monitoring event of one encode-and-mux job, written to the log when the job ends.
 */
public class MuxerReport {
    private static final Logger mLogger = EncodeUtils.getLogger("MuxerReport");

    private EncoderParam mEncoderParam;
    private MuxerParam mMuxerParam;
    private EncodeInfo mAudioInfo;
    private EncodeInfo mVideoInfo;
    private MuxerInfo mMuxerInfo;
    private long mEncodeStartTime;
    private long mMuxerStartTime;

    public static MuxerReport create() {
        return new MuxerReport();
    }

    public void markParam(EncoderParam encoderParam, MuxerParam muxerParam) {
        mEncoderParam = encoderParam;
        mMuxerParam = muxerParam;
    }

    public void markInfo(EncodeInfo audioInfo, EncodeInfo videoInfo, MuxerInfo muxerInfo) {
        mAudioInfo = audioInfo;
        mVideoInfo = videoInfo;
        mMuxerInfo = muxerInfo;
    }

    public void markEncodeStart() {
        mEncodeStartTime = System.currentTimeMillis();
    }

    public void markMuxerStart() {
        mMuxerStartTime = System.currentTimeMillis();
    }

    public void report(int code) {
        // One timestamp serves both costs, so both are measured to the same instant. An unmarked
        // start stays 0 and logs a cost of 0. For example, encode marked at 1000, muxer marked at
        // 1200 and now at 5000 give costs of 4000 and 3800.
        long now = System.currentTimeMillis();
        mLogger.d("report code=" + code + ",encodeCost=" + (mEncodeStartTime > 0 ? now - mEncodeStartTime : 0)
                + ",muxerCost=" + (mMuxerStartTime > 0 ? now - mMuxerStartTime : 0)
                + ",encoderParam=" + mEncoderParam + ",muxerParam=" + mMuxerParam
                + ",audio=" + mAudioInfo + ",video=" + mVideoInfo + ",muxer=" + mMuxerInfo);
    }
}
