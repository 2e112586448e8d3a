package com.alipay.mobile.artvc.statistic;

/**
 * When quality reports are sent, from the room config's "qualityReport" (all in seconds): from
 * step1StartTime on, a report every interval1 with a sample every sampleInterval1; from
 * step2StartTime on, every interval2 with a sample every sampleInterval2.
 */
public class QualityReport {
    public int step1StartTime;
    public int interval1;
    public int sampleInterval1;
    public int step2StartTime;
    public int interval2;
    public int sampleInterval2;
}
