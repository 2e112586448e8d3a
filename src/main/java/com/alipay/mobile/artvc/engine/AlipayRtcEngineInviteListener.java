/*
 * Empty-bodied callbacks for invites and replies; the two notify methods carry info objects, and
 * the two response methods carry a user id, an integer code and a text.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;

/**
 * Invites to and replies from other users.
 */
public abstract class AlipayRtcEngineInviteListener {
    public void onInviteNotify(InviteInfo inviteInfo) {
    }

    public void onReplyOfInviteNotify(ReplyOfInviteInfo replyInfo) {
    }

    public void onInviteResponse(String userId, int code, String msg) {
    }

    public void onReplyResponse(String userId, int result, String tipMessage) {
    }
}
