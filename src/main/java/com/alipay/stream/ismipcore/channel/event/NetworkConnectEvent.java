package com.alipay.stream.ismipcore.channel.event;

/**
 * Outcome of a connect: result 0 on success, and the time it took in ms.
 */
public class NetworkConnectEvent {
    public String detail;
    public int result;
    public int timeCost;

    @Override
    public String toString() {
        return "NetworkConnectEvent{detail='" + detail + "', result=" + result + ", timeCost=" + timeCost + '}';
    }
}
