/*
 * Turns a recording outcome or a recorder error into one debug log line, with code, business type,
 * ratio, phase, preview resolution, request, result and message.
 */
package com.alipay.xmedia.videorecord.biz.report;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.videorecord.api.bean.APFrameRatio;
import com.alipay.xmedia.videorecord.api.bean.APResolution;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordParam;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordResult;

/** The monitoring event of a recording or of a recorder error, written to the log. */
public class VideoRecordReport {
    private static final Logger mLogger = Logger.getLogger("VideoRecordReport");

    public static void report(int code, String bizType, APFrameRatio ratio, String phase, APResolution preview,
            APVideoRecordParam param, APVideoRecordResult result, String msg) {
        // Any argument may be null, since concatenation prints it as "null". An error without a
        // result still logs as "...,result=null,msg=...".
        mLogger.d("report code=" + code + ",biz=" + bizType + ",ratio=" + ratio + ",phase=" + phase + ",preview="
                + preview + ",param=" + param + ",result=" + result + ",msg=" + msg);
    }
}
