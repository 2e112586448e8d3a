/*
 * Four string fields: room id, rtoken, inviter uid and extra text, the same as InviteNotifyInfo.
 */
package com.alipay.mobile.artvc.params;

public class InviteInfo {
    public String roomId;
    public String rtoken;
    public String inviterUid;
    public String extraInfo;
}
