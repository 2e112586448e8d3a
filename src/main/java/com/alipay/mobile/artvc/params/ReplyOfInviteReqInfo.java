/*
 * Same ids as ReplyOfInviteParam but without a timeout; audioEnable and videoEnable start false,
 * and the names appId and extra are used.
 */
package com.alipay.mobile.artvc.params;

public class ReplyOfInviteReqInfo {
    public String inviterUid;
    public int reply;
    public String roomId;
    public String bizName;
    public String subBiz;
    public String uid;
    public String extra;
    public String appId;
    public String workspaceId;
    public String inviteTaskId;
    public boolean audioEnable;
    public boolean videoEnable;
}
