/*
 * Two-method start and stop contract; NetMonitor implements it with a broadcast receiver.
 */
package com.alipay.mobile.artvc.monitor;

public interface Monitor {
    void startMonitor();

    void stopMonitor();
}
