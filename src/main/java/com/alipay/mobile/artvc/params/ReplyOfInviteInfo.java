/*
 * Reply to an invite: invitee, numeric reply code, room, invite id, and whether audio and video
 * are on.
 */
package com.alipay.mobile.artvc.params;

public class ReplyOfInviteInfo {
    public String inviteeUid;
    public int reply;
    public String roomId;
    public String inviteId;
    public boolean enableAudio;
    public boolean enableVideo;

    /**
     * Copies all six fields, so the copy can be changed without touching this instance.
     */
    public ReplyOfInviteInfo copy() {
        ReplyOfInviteInfo copy = new ReplyOfInviteInfo();
        copy.inviteeUid = inviteeUid;
        copy.reply = reply;
        copy.roomId = roomId;
        copy.inviteId = inviteId;
        copy.enableAudio = enableAudio;
        copy.enableVideo = enableVideo;
        return copy;
    }
}
