package com.alipay.xmedia.apmutils.utils;

public class ExPathUtils {
    private static final String FILE_SCHEME = "file://";

    /** The plain path of a file URL; other paths as they are. */
    public static String extractPath(String path) {
        return path != null && path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path;
    }
}
