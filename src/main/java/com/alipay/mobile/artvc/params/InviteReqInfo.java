package com.alipay.mobile.artvc.params;

import java.util.UUID;

/**
 * inviteTaskId is made when the request is built, so the caller can hand it back at once.
 */
public class InviteReqInfo {
    public String inviteTaskId = UUID.randomUUID().toString();
    public String inviteeUid;
    public String extraInfo;
    public String sessionId;
    public int channelType;
    public boolean audioEnable;
    public boolean videoEnable;
}
