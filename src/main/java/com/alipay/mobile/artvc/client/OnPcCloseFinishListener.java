/*
 * Callback run once PeerConnectionClient.close has finished its teardown.
 */
package com.alipay.mobile.artvc.client;

public interface OnPcCloseFinishListener {
    void onFinish();
}
