/*
 * Subscribe request: session id, feed id, and audio and video flags.
 */
package com.alipay.mobile.artvc.params;

public class SubscribeReqInfo {
    public String sessionId;
    public String feedId;
    public boolean audioEnable;
    public boolean videoEnable;
}
