package com.alipay.xmedia.template.clean;

/**
 * Settings of the template cache cleaning, which a cloud config may change: cleaning can be
 * turned off, and it starts once the template folder is above its size limit.
 */
public class TemplateConf {
    private static final TemplateConf sConf = new TemplateConf();

    /** Folder size in bytes above which old templates are deleted. */
    private final long mMaxDirSize = 50L * 1024 * 1024;
    private final boolean mCloseClean = false;

    /** This host has no cloud config service to register with, so the defaults hold. */
    public static void registerTemplateConf() {
    }

    public static TemplateConf getConf() {
        return sConf;
    }

    public boolean closeClean() {
        return mCloseClean;
    }

    public boolean aboveDisSize(long dirSize) {
        return dirSize > mMaxDirSize;
    }
}
