/*
 * Makes loggers under the MediaGif module at level 1, tagged as asked.
 */
package com.alipay.xmedia.gif.biz;

import com.alipay.xmedia.common.biz.log.Logger;

public class GifUtils {

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("MediaGif").setLogLevel(1).setTag(tag);
    }
}
