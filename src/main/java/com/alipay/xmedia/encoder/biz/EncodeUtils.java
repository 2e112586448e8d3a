/*
 * Makes loggers that share the encoder module name and log level, each tagged with the given name.
 */
package com.alipay.xmedia.encoder.biz;

import com.alipay.xmedia.common.biz.log.Logger;

public class EncodeUtils {

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("MediaEncoder").setLogLevel(1).setTag(tag);
    }
}
