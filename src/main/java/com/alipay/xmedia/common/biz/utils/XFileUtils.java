package com.alipay.xmedia.common.biz.utils;

import java.io.File;

public class XFileUtils {

    /** The file's length in bytes; 0 when there is no such file. */
    public static long fileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
