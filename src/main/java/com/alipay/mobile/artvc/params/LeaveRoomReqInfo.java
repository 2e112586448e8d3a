/*
 * Leave request that carries only the session id and holds no other state.
 */
package com.alipay.mobile.artvc.params;

public class LeaveRoomReqInfo {
    public String sessionId;
}
