/*
 * Call startEstablishConnecting and then EndEstablishConnecting to time the setup. Call
 * startReport on every stats pass; its first call only starts the clocks. The parse methods update
 * fields one value at a time, and getRealTimeStatisticReport, isBandwidthLow and isBandwidthEnough
 * read those fields afterwards. selectedCandidatePairId and route are static, so every instance in
 * the process shares them.
 */
package com.alipay.mobile.artvc.statistic;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.PeerConnectionClient;
import com.alipay.mobile.artvc.config.BweLossExperiment;
import com.alipay.mobile.artvc.config.NackOptimization;
import com.alipay.mobile.artvc.monitor.CpuMonitor;

import org.webrtc.StatsReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one connection, fed by each stats pass. It keeps the real-time view (bitrates,
 * round trip, loss, bandwidth, frame size, CPU), tells when the available send bandwidth falls
 * below the bandwidth experiment's minimum and when it recovers to 1.5 times that, and sends two
 * kinds of report to the client's task handler: message 1024 with the time the connection took
 * to establish, and message 1025 with quality samples on the QualityReport schedule.
 */
public class StatisticsManager<T> {
    /**
     * These are the Message.what values that send uses, and the handler tells the two report kinds
     * apart by them.
     */
    public static final int MSG_TIME_COST = 1024;
    public static final int MSG_QUALITY = 1025;
    /**
     * Static, so whichever instance last parses an audio channel's pair id sets it for all
     * instances.
     */
    public static String selectedCandidatePairId = "";
    /**
     * Static and shared by all instances; getRealTimeStatisticReport copies it into each report.
     */
    public static String route = "";

    /**
     * The payload of each handler message: the JSON text plus the extraInfo given at construction,
     * which ties a report to its connection.
     */
    public static class ReportInfo<T> {
        public String report;
        public T extraInfo;
    }

    /**
     * The last frame size parsed, whether sent or received; each ssrc report that carries the
     * value overwrites it.
     */
    public int vWidth;
    public int vHeight;

    private final Handler taskHandler;
    private final PeerConnectionClient.PeerConnectionParameters parameters;
    private final T extraInfo;
    private final CpuMonitor cpuMonitor;
    private final boolean isPublish;
    private BweLossExperiment bweLossExperiment;
    private NackOptimization.NackOptimizationParams nackOptimization;
    private QualityReport config;
    /**
     * Set by startEstablishConnecting; if that was never called, EndEstablishConnecting counts
     * costMs from 0.
     */
    private long establishStartMs;
    private long reportStartMs;
    private long lastReportMs;
    private long lastSampleMs;
    private boolean reporting;
    /**
     * Samples gathered since the last flush; flushSamples sends a copy and then empties the array.
     */
    private final JSONArray samples = new JSONArray();
    /**
     * The last byte count for each ssrc report id, so each stream's bitrate is measured against
     * its own previous pass.
     */
    private final Map<String, StreamBytes> streamBytes = new HashMap<>();
    private int bitrateKbps;
    private int fps;
    private int rtt;
    private int lossRate;
    /**
     * Stays -1 until the first googAvailableSendBandwidth value is parsed.
     */
    private double availableSendBandwidth = -1;
    private int cpuUsage;
    /**
     * bandwidthLow is the current state; lowChanged records whether the latest parseVideoBweInfo
     * call flipped it.
     */
    private boolean bandwidthLow;
    private boolean lowChanged;

    public StatisticsManager(Handler taskHandler, PeerConnectionClient.PeerConnectionParameters parameters,
            T extraInfo, CpuMonitor cpuMonitor, boolean isPublish) {
        this.taskHandler = taskHandler;
        this.parameters = parameters;
        this.extraInfo = extraInfo;
        this.cpuMonitor = cpuMonitor;
        this.isPublish = isPublish;
    }

    public void setBweLossExperiment(BweLossExperiment bweLossExperiment) {
        this.bweLossExperiment = bweLossExperiment;
    }

    public void setNackOptimization(NackOptimization.NackOptimizationParams nackOptimization) {
        this.nackOptimization = nackOptimization;
    }

    public void setConfig(QualityReport config) {
        this.config = config;
    }

    public void startEstablishConnecting() {
        establishStartMs = System.currentTimeMillis();
    }

    public void EndEstablishConnecting(String result) {
        JSONObject report = new JSONObject();
        report.put("type", isPublish ? "publish" : "subscribe");
        report.put("result", result);
        report.put("costMs", System.currentTimeMillis() - establishStartMs);
        // nack is true only when NackOptimization parameters were set and their enable flag is on.
        report.put("nack", nackOptimization != null && nackOptimization.enable);
        send(MSG_TIME_COST, report.toJSONString());
    }

    /** Called with each stats pass: takes a sample and sends a report when one is due. */
    public void startReport() {
        long now = System.currentTimeMillis();
        // The first call after construction or after stopReport only starts the clocks and
        // returns, so no sample is taken on that call.
        if (!reporting) {
            reporting = true;
            reportStartMs = now;
            lastReportMs = now;
            // Setting lastSampleMs to 0 makes a sample due on the first call that passes the
            // checks below.
            lastSampleMs = 0;
            return;
        }
        // Without a config, no samples or quality reports are made, though the real-time fields
        // still update.
        if (config == null) {
            return;
        }
        // Example: with step1StartTime 10, interval1 30 and sampleInterval1 5, calls before 10 s
        // return early; from then on a sample is added once 5 s have passed since the last one,
        // and the first flush comes 30 s after the start.
        long elapsedS = (now - reportStartMs) / 1000;
        // A step2StartTime of 0 or less keeps step 1 settings for the whole session.
        boolean step2 = config.step2StartTime > 0 && elapsedS >= config.step2StartTime;
        int interval = step2 ? config.interval2 : config.interval1;
        int sampleInterval = step2 ? config.sampleInterval2 : config.sampleInterval1;
        // An interval of 0 or less stops both samples and reports for the current step, because
        // the method returns before either.
        if (elapsedS < config.step1StartTime || interval <= 0) {
            return;
        }
        // Math.max turns a sampleInterval of 0 or less into 1 s, so sampling never happens on
        // every call.
        if (now - lastSampleMs >= Math.max(1, sampleInterval) * 1000L) {
            lastSampleMs = now;
            JSONObject sample = new JSONObject();
            // Each value is whatever the latest stats pass left in the fields, not an average.
            sample.put("ts", now);
            sample.put("bitrate", bitrateKbps);
            sample.put("rtt", rtt);
            sample.put("loss", lossRate);
            sample.put("fps", fps);
            sample.put("cpu", cpuUsage);
            samples.add(sample);
        }
        // Timed from lastReportMs rather than from the step start, so after a switch to step 2 the
        // next report comes interval2 after the previous one.
        if (now - lastReportMs >= interval * 1000L) {
            flushSamples();
            lastReportMs = now;
        }
    }

    /**
     * Only the next startReport call sees this, and that call restarts the clocks; samples not yet
     * sent stay until a flush.
     */
    public void stopReport() {
        reporting = false;
    }

    /** Sends the samples not yet reported, once the connection went down. */
    public void conferenceDisconnectiong(String reason) {
        // The reason is not used; flushSamples sends nothing when no sample is waiting.
        flushSamples();
    }

    /**
     * Handles one report per call and ignores any report not of type ssrc; the direction is "send"
     * when the report id contains that text.
     */
    public void parseValueWithSSRC(StatsReport report) {
        if (!"ssrc".equals(report.type)) {
            return;
        }
        boolean send = report.id.contains("send");
        long packets = 0;
        long lost = 0;
        for (StatsReport.Value value : report.values) {
            switch (value.name) {
                case "bytesSent":
                case "bytesReceived":
                    // Only the byte count that matches the direction feeds the bitrate, so a send
                    // report's bytesReceived is skipped.
                    if (value.name.equals(send ? "bytesSent" : "bytesReceived")) {
                        updateStreamBitrate(report.id, toLong(value.value), report.timestamp);
                    }
                    break;
                case "googFrameWidthSent":
                case "googFrameWidthReceived":
                    vWidth = toInt(value.value);
                    break;
                case "googFrameHeightSent":
                case "googFrameHeightReceived":
                    vHeight = toInt(value.value);
                    break;
                case "googFrameRateSent":
                case "googFrameRateReceived":
                    fps = toInt(value.value);
                    break;
                case "packetsSent":
                case "packetsReceived":
                    packets = toLong(value.value);
                    break;
                case "packetsLost":
                    lost = toLong(value.value);
                    break;
                default:
                    break;
            }
        }
        // Integer percent of lost over packets plus lost: 950 packets and 50 lost give 50*100/1000
        // = 5; with both counts 0 the previous rate stays.
        if (packets + lost > 0) {
            lossRate = (int) (lost * 100 / (packets + lost));
        }
    }

    /**
     * Takes the pair id only from an audio channel's value; every other value leaves the static
     * field unchanged.
     */
    public void parseValueWithSelectCandidatePairId(boolean isChannelAudio, APStatsReport.Value value) {
        if (isChannelAudio && "selectedCandidatePairId".equals(value.name)) {
            selectedCandidatePairId = value.value;
        }
    }

    /**
     * The timestamp is not used; rtt comes from googRtt, and only when the value belongs to the
     * selected candidate pair.
     */
    public void parseSelectChannelValues(boolean isSelectCandidatePair, StatsReport.Value value, double timestamp) {
        if (isSelectCandidatePair && "googRtt".equals(value.name)) {
            rtt = toInt(value.value);
        }
    }

    public void parseVideoBweInfo(boolean isVideoBwe, StatsReport.Value value) {
        if (!isVideoBwe || !"googAvailableSendBandwidth".equals(value.name)) {
            return;
        }
        availableSendBandwidth = toLong(value.value);
        // The minimum is the experiment's minBandwidth times 1000, or 300 times 1000 without an
        // experiment, giving 300000.
        double min = (bweLossExperiment != null ? bweLossExperiment.minBandwidth : 300) * 1000.0;
        // Hysteresis: once low, the state stays low until the value reaches 1.5 times the minimum.
        // With a minimum of 300000, 280000 turns it low, 400000 keeps it low and 450000 ends it.
        boolean low = bandwidthLow ? availableSendBandwidth < min * 1.5 : availableSendBandwidth < min;
        // Recomputed on every bandwidth value, so a flip shows only until the next value arrives.
        lowChanged = low != bandwidthLow;
        bandwidthLow = low;
    }

    /**
     * Without a CpuMonitor, cpuUsage keeps its last value, which is 0 if it was never set.
     */
    public void recordCpuUsage() {
        if (cpuMonitor != null) {
            cpuUsage = cpuMonitor.getCpuUsage();
        }
    }

    /**
     * bitrateKbps goes to sendBitrate or recvBitrate depending on isPublish, and the other stays
     * 0; each call returns a new object.
     */
    public RealTimeStatisticReport getRealTimeStatisticReport() {
        RealTimeStatisticReport report = new RealTimeStatisticReport();
        if (isPublish) {
            report.sendBitrate = bitrateKbps;
        } else {
            report.recvBitrate = bitrateKbps;
        }
        report.availableSendBandwidth = availableSendBandwidth;
        report.rtt = rtt;
        report.lossRate = lossRate;
        report.videoWidth = vWidth;
        report.videoHeight = vHeight;
        report.fps = fps;
        report.cpuUsage = cpuUsage;
        report.route = route;
        return report;
    }

    /** True once, when the available bandwidth has just fallen low. */
    public boolean isBandwidthLow() {
        // Reading does not clear lowChanged, so this stays true on repeated calls until the next
        // parseVideoBweInfo call.
        return lowChanged && bandwidthLow;
    }

    /** True once, when the available bandwidth has just recovered. */
    public boolean isBandwidthEnough() {
        return lowChanged && !bandwidthLow;
    }

    public double getCurrentAvailableWidth() {
        return availableSendBandwidth;
    }

    /** One stream's byte count at its last stats pass, and its bitrate since the pass before. */
    private static class StreamBytes {
        long bytes;
        double timestamp;
        int kbps;
    }

    /**
     * The first time an id is seen, only a baseline is stored, so its bitrate appears from the
     * second pass. Example: 10000 then 22500 bytes with timestamps 1000 apart give 12500*8/1000 =
     * 100.
     */
    private void updateStreamBitrate(String id, long bytes, double timestamp) {
        StreamBytes stream = streamBytes.get(id);
        if (stream == null) {
            stream = new StreamBytes();
            stream.bytes = bytes;
            stream.timestamp = timestamp;
            streamBytes.put(id, stream);
            return;
        }
        // An equal or older timestamp keeps the previous kbps but still moves the baseline
        // forward.
        if (timestamp > stream.timestamp) {
            stream.kbps = (int) ((bytes - stream.bytes) * 8 / (timestamp - stream.timestamp));
        }
        stream.bytes = bytes;
        stream.timestamp = timestamp;
        // bitrateKbps is the sum over every id in the map, each at its latest kbps.
        int total = 0;
        for (StreamBytes s : streamBytes.values()) {
            total += s.kbps;
        }
        bitrateKbps = total;
    }

    private void flushSamples() {
        if (samples.isEmpty()) {
            return;
        }
        JSONObject report = new JSONObject();
        report.put("type", isPublish ? "publish" : "subscribe");
        // maxBitrate is 0 when no parameters were given.
        report.put("maxBitrate", parameters != null ? parameters.videoMaxBitrate : 0);
        // The clone is placed in the report before clear, so the report keeps the samples that are
        // being removed here.
        report.put("samples", samples.clone());
        samples.clear();
        send(MSG_QUALITY, report.toJSONString());
    }

    private void send(int what, String report) {
        // Without a handler the report is dropped; Message.obtain takes a pooled Message with what
        // and obj set.
        if (taskHandler == null) {
            return;
        }
        ReportInfo<T> info = new ReportInfo<>();
        info.report = report;
        info.extraInfo = extraInfo;
        Message msg = Message.obtain(taskHandler, what, info);
        taskHandler.sendMessage(msg);
    }

    static int toInt(String value) {
        // The narrowing cast wraps values outside the int range.
        return (int) toLong(value);
    }

    static long toLong(String value) {
        try {
            // Parses as a double and truncates, so "12.7" gives 12, while "abc" or null throws a
            // RuntimeException here and gives 0.
            return (long) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
