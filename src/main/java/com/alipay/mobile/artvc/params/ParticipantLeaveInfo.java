/*
 * Uid and exit type of a participant who left; copy builds a new instance with both fields, so the
 * original and the copy can change independently.
 */
package com.alipay.mobile.artvc.params;

public class ParticipantLeaveInfo {
    public String uid;
    public int exitType;

    public ParticipantLeaveInfo copy() {
        ParticipantLeaveInfo copy = new ParticipantLeaveInfo();
        copy.uid = uid;
        copy.exitType = exitType;
        return copy;
    }
}
