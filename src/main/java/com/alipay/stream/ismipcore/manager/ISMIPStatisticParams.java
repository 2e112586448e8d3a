/*
 * Groups plain data holders that carry figures to ISMIPStatisticListener. They hold values and no
 * logic.
 */
package com.alipay.stream.ismipcore.manager;

/**
 * Statistic records; times are in milliseconds.
 */
public final class ISMIPStatisticParams {

    public static class TimeCostStatistic {
        /** 0, or the error code. */
        public int result;
        /** 0 opus, 1 pcm. */
        public int encodeType;
        public int procType;
        public int connectTime;
        public int initTime;
        public int sessionTime;
        public int signatureTime;
        public String errorDetail;
        public String sessionId;
        public String bizName;
        public String subBiz;
    }

    public static class FirstAsrTime {
        public String sessionId;
        public String bizName;
        public String subBiz;
        public int timeCost;
        public int encodeType;
        public int procType;
    }

    /**
     * Adds no fields; as its own class, a final-result time can be told apart from a first-result
     * time by its type.
     */
    public static class FinalAsrTime extends FirstAsrTime {
    }

    /**
     * Carries the same three fields as NetworkConnectEvent.
     */
    public static class NetworkConnect {
        public String detail;
        public int result;
        public int timeCost;
    }

    /**
     * Holds its figures as int, while AudioEngineCallback reports them as long.
     */
    public static class AudioWorkingStatistic {
        public int result;
        public int startTime;
        public int stopTime;
        public int audioRecordInitTime;
        public int startRecordTime;
        public int switchThreadTime;
        public int audioRecordReleaseTime;
    }
}
