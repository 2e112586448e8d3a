/*
 * Carries only a session id for a heartbeat request; it holds nothing else.
 */
package com.alipay.mobile.artvc.params;

public class HeartbeatReqInfo {
    public String sessionId;
}
