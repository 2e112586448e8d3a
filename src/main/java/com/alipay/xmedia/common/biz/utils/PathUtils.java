package com.alipay.xmedia.common.biz.utils;

public class PathUtils {

    public static boolean isContentUriPath(String path) {
        return path != null && path.startsWith("content://");
    }

    /** A path through which a native reader opens an already open descriptor. */
    public static String genPipePath(int fd) {
        return "/proc/self/fd/" + fd;
    }
}
