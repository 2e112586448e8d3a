/*
 * Join-room fields, like CreateRoomReqInfo but with a room id and rtoken, envType instead of
 * roomType, and JSON in extraInfo.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;

public class JoinRoomReqInfo {
    public String uid;
    public String bizName;
    public String subBiz;
    public String roomId;
    public String rtoken;
    public String signature;
    public JSONObject extraInfo;
    public int envType;
    public String appId;
    public String workspaceId;
}
