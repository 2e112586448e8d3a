/*
 * Three reportEventToServer overloads report an event with a map, an error for a peer, or a
 * message.
 */
package com.alipay.mobile.artvc.client;

import java.util.Map;

public interface ReportEventToServerListener {
    void reportEventToServer(int type, String messageType, Map map);

    void reportEventToServer(int errorCode, String msg, String peerId);

    void reportEventToServer(int type, String message);
}
