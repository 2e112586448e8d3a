package com.alipay.xmedia.common.biz.utils;

import java.io.Closeable;

public class IOUtils {

    /** Closes the stream or descriptor, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
