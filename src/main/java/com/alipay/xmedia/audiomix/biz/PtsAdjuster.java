/*
 * Turns a running total into a timestamp in microseconds, counting two units per sample.
 */
package com.alipay.xmedia.audiomix.biz;

public class PtsAdjuster {
    long totalSamplesNum = 0;
    long startPTS = 0 ;

    private PtsAdjuster() {
    }

    public static PtsAdjuster create() {
        return new PtsAdjuster();
    }

    public long adjustPts(long samplesNum, int sampleRate){//bit-depth=16,channel=1
        totalSamplesNum += samplesNum;
        // Example: with startPTS 0, a total of 88200 at 44100 Hz gives 88200 * 1000000 / 2 / 44100
        // = 1,000,000.
        long pts =  startPTS + totalSamplesNum*1000000/2/sampleRate;
        return pts ;
    }

}
