package com.alipay.mobile.artvc.params;

/**
 * Invite of another user into the current room; timeout in seconds.
 */
public class InviteParams {
    public String inviteeUid;
    public String extraInfo;
    public int channelType;
    public boolean audioEnable = true;
    public boolean videoEnable = true;
    public int timeout = 60;
}
