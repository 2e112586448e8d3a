/*
 * Builds a fresh StatisticInfoForDebug from one pass of WebRTC stats reports and reads only
 * reports of type "ssrc". Frame width, height and rate keep the last matching value seen, while
 * the sent and received byte counts are added up across all ssrc reports. CPU use comes from the
 * CpuMonitor given at construction, or is 0 when there is none.
 */
package com.alipay.mobile.artvc.statistic;

import com.alipay.mobile.artvc.monitor.CpuMonitor;

import org.webrtc.StatsReport;

/**
 * Reads the debug view of a connection out of its stats reports.
 */
public class StatisticInfo {
    private final CpuMonitor cpuMonitor;

    public StatisticInfo(CpuMonitor cpuMonitor) {
        this.cpuMonitor = cpuMonitor;
    }

    /**
     * The reports array must not be null; each call returns a new object, so calls share no state.
     */
    public StatisticInfoForDebug updateEncoderStatistics(StatsReport[] reports) {
        StatisticInfoForDebug info = new StatisticInfoForDebug();
        for (StatsReport report : reports) {
            if (!"ssrc".equals(report.type)) {
                continue;
            }
            for (StatsReport.Value value : report.values) {
                switch (value.name) {
                    case "googFrameWidthSent":
                        // StatisticsManager.toInt turns text such as "30.0" into 30, and text it
                        // cannot parse into 0.
                        info.frameWidth = StatisticsManager.toInt(value.value);
                        break;
                    case "googFrameHeightSent":
                        info.frameHeight = StatisticsManager.toInt(value.value);
                        break;
                    case "googFrameRateSent":
                        info.frameRate = StatisticsManager.toInt(value.value);
                        break;
                    case "bytesSent":
                        // Summed over reports: two ssrc reports with 1000 and 500 bytes sent give
                        // 1500.
                        info.bytesSent += StatisticsManager.toLong(value.value);
                        break;
                    case "bytesReceived":
                        info.bytesReceived += StatisticsManager.toLong(value.value);
                        break;
                    default:
                        break;
                }
            }
        }
        info.cpuUsage = cpuMonitor != null ? cpuMonitor.getCpuUsage() : 0;
        return info;
    }
}
