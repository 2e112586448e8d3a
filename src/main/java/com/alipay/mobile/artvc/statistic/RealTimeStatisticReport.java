package com.alipay.mobile.artvc.statistic;

/**
 * The state of one connection, refreshed with each stats pass: bitrates in kbps, available send
 * bandwidth in bps, round trip in ms, loss in percent, CPU use of the process in percent.
 */
public class RealTimeStatisticReport {
    public int sendBitrate;
    public int recvBitrate;
    public double availableSendBandwidth;
    public int rtt;
    public int lossRate;
    public int videoWidth;
    public int videoHeight;
    public int fps;
    public int cpuUsage;
    public String route;

    public RealTimeStatisticReport copy() {
        RealTimeStatisticReport copy = new RealTimeStatisticReport();
        copy.sendBitrate = sendBitrate;
        copy.recvBitrate = recvBitrate;
        copy.availableSendBandwidth = availableSendBandwidth;
        copy.rtt = rtt;
        copy.lossRate = lossRate;
        copy.videoWidth = videoWidth;
        copy.videoHeight = videoHeight;
        copy.fps = fps;
        copy.cpuUsage = cpuUsage;
        copy.route = route;
        return copy;
    }
}
