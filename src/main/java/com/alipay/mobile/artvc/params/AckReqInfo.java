/*
 * Plain holder of an acknowledgement's request id and session id, with no logic.
 */
package com.alipay.mobile.artvc.params;

public class AckReqInfo {
    public long ackRequestId;
    public String sessionId;
}
