/*
 * Two empty-bodied callbacks: one for a received message and one for a send result.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.params.Msg4Receive;

/**
 * In-room messages.
 */
public abstract class AlipayRtcEngineIMListener {
    public void onMsgReceive(Msg4Receive msg4Receive) {
    }

    public void onMsgSend(int code, String cmd, long mid) {
    }
}
