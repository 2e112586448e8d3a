package com.alipay.stream.ismipcore.manager;

/**
 * Receives the statistics of ISMIPManager; the object is one of ISMIPStatisticParams' classes.
 */
public interface ISMIPStatisticListener {
    enum StatisticType {
        TYPE_TIME_COST,
        TYPE_FIRST_ASR,
        TYPE_FINAL_ASR,
        TYPE_NETWORK_CONNECT,
        TYPE_AUDIO_WORKING
    }

    void onStatisticReport(StatisticType type, Object statistic);
}
