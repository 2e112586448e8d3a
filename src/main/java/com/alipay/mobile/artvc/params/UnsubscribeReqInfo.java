/*
 * Session id and stream id, the same shape as UnpublishReqInfo.
 */
package com.alipay.mobile.artvc.params;

public class UnsubscribeReqInfo {
    public String sessionId;
    public String streamId;
}
