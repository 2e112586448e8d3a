package com.alipay.mobile.artvc.client;

import java.util.Map;

/**
 * Events that another user of the room reported.
 */
public interface RemoteUserEventListener {
    void onEvent(int eventType, String eventDesc, Map extra);
}
