/*
 * Mutable holder for create-room fields: identity, business names, signature, room type, app ids,
 * and free JSON in extra.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;

public class CreateRoomReqInfo {
    public String uid;
    public String bizName;
    public String subBiz;
    public String signature;
    public JSONObject extra;
    public int roomType;
    public String appId;
    public String workspaceId;
}
