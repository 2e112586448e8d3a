package com.alipay.mobile.artvc.monitor;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Samples the CPU use of this process from /proc/self/stat, where the system offers it: the
 * share of one core's time spent since the previous sample, over all cores.
 */
public class CpuMonitor {
    private static final String PROC_STAT = "/proc/self/stat";
    private static final int CLOCK_TICKS_PER_SECOND = 100;
    private long lastCpuTicks = -1;
    private long lastSampleMs;

    public CpuMonitor(Context context) {
    }

    public static boolean isSupported() {
        return new java.io.File(PROC_STAT).canRead();
    }

    /** Percent of the whole machine used by this process since the last call; 0 on the first. */
    public synchronized int getCpuUsage() {
        long ticks = readProcessTicks();
        long now = SystemClock.elapsedRealtime();
        int usage = 0;
        if (ticks >= 0 && lastCpuTicks >= 0 && now > lastSampleMs) {
            double cpuMs = (ticks - lastCpuTicks) * 1000.0 / CLOCK_TICKS_PER_SECOND;
            usage = (int) (cpuMs * 100 / ((now - lastSampleMs) * Runtime.getRuntime().availableProcessors()));
        }
        lastCpuTicks = ticks;
        lastSampleMs = now;
        return Math.max(0, Math.min(100, usage));
    }

    private static long readProcessTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader(PROC_STAT))) {
            String line = reader.readLine();
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            // utime and stime are fields 14 and 15 of the line, 12 and 13 after the name
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
