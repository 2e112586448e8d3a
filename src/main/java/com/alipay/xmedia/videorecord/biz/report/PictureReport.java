/*
 * Turns one picture attempt into a single debug log line: result code, time taken, business type,
 * frame ratio, request and result.
 */
package com.alipay.xmedia.videorecord.biz.report;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.videorecord.api.bean.APFrameRatio;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureParam;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureResult;

/** The monitoring event of a picture taken, written to the log. */
public class PictureReport {
    private static final Logger mLogger = Logger.getLogger("PictureReport");

    public static void report(int code, long costMs, String bizType, APFrameRatio ratio, APTakePictureParam param,
            APTakePictureResult result, String msg) {
        // String concatenation prints a null argument as "null", so a failed attempt with no
        // result still logs.
        mLogger.d("report code=" + code + ",cost=" + costMs + ",biz=" + bizType + ",ratio=" + ratio + ",param="
                + param + ",result=" + result + ",msg=" + msg);
    }
}
