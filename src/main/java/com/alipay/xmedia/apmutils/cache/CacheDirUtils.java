package com.alipay.xmedia.apmutils.cache;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public class CacheDirUtils {

    /** The media modules' folder in the app's cache, made when missing. */
    public static String getMultimediaPath() {
        File dir = new File(AppUtils.getApplicationContext().getCacheDir(), "multimedia");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
