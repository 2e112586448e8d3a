package com.alipay.mobile.artvc.engine;

import java.util.Map;

/**
 * Events that another user of the room reported.
 */
public abstract class AlipayRtcEngineRemoteUserEventListener {
    public void onEvent(int eventType, String eventDesc, Map extra) {
    }
}
