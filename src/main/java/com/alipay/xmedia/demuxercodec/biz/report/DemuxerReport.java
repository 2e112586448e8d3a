/*
 * Collects one demux job's parameters, start time, per-track counters and progress through the
 * mark methods, then writes them in one debug log line when report is called. The marks may come
 * in any order and each one overwrites the last value, so fields never marked print as null or
 * zero.
 */
package com.alipay.xmedia.demuxercodec.biz.report;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerInfo;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.utils.ExtractorUtils;

/**
 * The monitoring event of one demux job, written to the log when the job ends.
 */
public class DemuxerReport {
    private static final Logger mLogger = ExtractorUtils.getLogger("DemuxerReport");

    private DemuxerParam mParam;
    private long mStartTime;
    private DemuxerInfo mAudioInfo;
    private DemuxerInfo mVideoInfo;
    private float mPercent;

    public static DemuxerReport create() {
        return new DemuxerReport();
    }

    public void markParam(DemuxerParam param) {
        mParam = param;
    }

    public void markStart() {
        mStartTime = System.currentTimeMillis();
    }

    public void markDemuxerInfo(DemuxerInfo audioInfo, DemuxerInfo videoInfo) {
        mAudioInfo = audioInfo;
        mVideoInfo = videoInfo;
    }

    public void markPercent(float percent) {
        mPercent = percent;
    }

    public void report(int code) {
        // The cost is wall-clock milliseconds since markStart; if markStart never ran, mStartTime
        // stays 0 and the cost is logged as 0 rather than the whole epoch time.
        long cost = mStartTime > 0 ? System.currentTimeMillis() - mStartTime : 0;
        mLogger.d("report code=" + code + ",cost=" + cost + ",percent=" + mPercent + ",param=" + mParam
                + ",audio=" + mAudioInfo + ",video=" + mVideoInfo);
    }
}
