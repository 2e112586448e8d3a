/*
 * Holds the session id and stream id of an unpublish request.
 */
package com.alipay.mobile.artvc.params;

public class UnpublishReqInfo {
    public String sessionId;
    public String streamId;
}
