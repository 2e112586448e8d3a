package com.alipay.mobile.artvc.statistic;

/**
 * Encoder side of one connection for debugging: what was last sent and the CPU use.
 */
public class StatisticInfoForDebug {
    public int frameWidth;
    public int frameHeight;
    public int frameRate;
    public long bytesSent;
    public long bytesReceived;
    public int cpuUsage;

    public StatisticInfoForDebug copy() {
        StatisticInfoForDebug copy = new StatisticInfoForDebug();
        copy.frameWidth = frameWidth;
        copy.frameHeight = frameHeight;
        copy.frameRate = frameRate;
        copy.bytesSent = bytesSent;
        copy.bytesReceived = bytesReceived;
        copy.cpuUsage = cpuUsage;
        return copy;
    }
}
