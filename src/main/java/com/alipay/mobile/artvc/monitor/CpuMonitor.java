package com.alipay.mobile.artvc.monitor;

import android.content.Context;

import java.io.File;

/**
 * Samples the CPU use of this process from /proc/self/stat, where the system offers it.
 */
public class CpuMonitor {
    private static final String PROC_STAT = "/proc/self/stat";
    private final Context context;

    public CpuMonitor(Context context) {
        this.context = context;
    }

    public static boolean isSupported() {
        return new File(PROC_STAT).canRead();
    }
}
