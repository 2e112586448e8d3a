package com.alipay.xmedia.videoeditor.utils;

import com.alipay.xmedia.common.biz.log.Logger;

import java.util.Map;

public class LogUtils {
    private static final Logger mLogger = getLogger("LogUtils");

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("VideoEditor").setLogLevel(1).setTag(tag);
    }

    /** A behaviour event of the host's monitoring; written to the log. */
    public static void reportEvent(String bizName, String seedId, Map<String, String> params) {
        mLogger.d("event " + bizName + " " + seedId + " " + params);
    }
}
