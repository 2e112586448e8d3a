/*
 * Reply notice fields: room, invitee, reply code, inviteTaskId, and audio and video flags.
 */
package com.alipay.mobile.artvc.params;

public class ReplyOfInviteNotifyInfo {
    public String roomId;
    public String invitee;
    public int reply;
    public String inviteTaskId;
    public boolean audioEnable;
    public boolean videoEnable;
}
