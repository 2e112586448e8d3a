package com.alipay.xmedia.template.biz;

import com.alipay.xmedia.apmutils.cache.CacheDirUtils;

import java.io.File;

public class TemplateUtils {

    /** Where templates are unzipped: the media cache's template folder. */
    public static String getTemplateDir() {
        return CacheDirUtils.getMultimediaPath() + File.separator + "template";
    }
}
