/*
 * Makes loggers for the music demuxer: module BgmDemuxer, level 1, tag as given.
 */
package com.alipay.xmedia.bmg.biz;

import com.alipay.xmedia.common.biz.log.Logger;

public class BgmUtils {

    public static Logger getBgmLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("BgmDemuxer").setLogLevel(1).setTag(tag);
    }
}
