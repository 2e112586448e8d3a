/*
 * Caller-side input; enableAudio and enableVideo start true and timeout starts at 60, so fields
 * left unset keep both media on.
 */
package com.alipay.mobile.artvc.params;

/**
 * Reply to an invite; timeout in seconds.
 */
public class ReplyOfInviteParam {
    public String inviterUid;
    public int reply;
    public String roomId;
    public String bizName;
    public String subBiz;
    public String uid;
    public String bizExtendInfo;
    public String appid;
    public String workspaceId;
    public String inviteTaskId;
    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public int timeout = 60;
}
