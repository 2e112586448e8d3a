/*
 * Makes loggers under the MediaMuxer module at level 1, tagged as asked.
 */
package com.alipay.xmedia.muxer.biz;

import com.alipay.xmedia.common.biz.log.Logger;

public class MuxerUtils {

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("MediaMuxer").setLogLevel(1).setTag(tag);
    }
}
