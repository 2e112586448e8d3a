/*
 * Makes loggers for the audio mixer: module AudioMix, level 1, tag as given.
 */
package com.alipay.xmedia.audiomix.biz;

import com.alipay.xmedia.common.biz.log.Logger;

public class MixUtils {

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("AudioMix").setLogLevel(1).setTag(tag);
    }
}
