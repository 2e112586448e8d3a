/*
 * Collects the fields of a join-room request. The constructor fills appid and worksapceId from
 * AppCommonUtility. envType defaults to ENV_TYPE_ALIPAY (0), with EVN_TYPE_ALIYUN as 1, and
 * timeout defaults to 60 seconds.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Region;

public class JoinRoomParams {
    public static final int ENV_TYPE_ALIPAY = 0;
    public static final int EVN_TYPE_ALIYUN = 1;
    public String uid;
    public String bizName;
    public String subBiz;
    public String roomId;
    public String signature;
    public String rtoken;
    @Region("mpaas")
    public String appid = null; // mpaas 唯一标识
    @Region("mpaas")
    public String worksapceId = null; // mpaas 工作台 id
    public JSONObject extraInfo;
    public int envType = ENV_TYPE_ALIPAY;
    public int timeout = 60; //加入房间超时时间,单位:秒

    /**
     * The mpaas identifiers are read once at construction; callers may overwrite them afterwards.
     */
    public JoinRoomParams() {
        this.worksapceId = AppCommonUtility.getMpaasWorksapceId();
        this.appid = AppCommonUtility.getMpaasAppid();
    }

    /**
     * Every field is printed, including rtoken, signature and extraInfo.
     */
    @Override
    public String toString() {
        return "JoinRoomParams{" +
                "uid='" + uid + '\'' +
                ", bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", roomId='" + roomId + '\'' +
                ", signature='" + signature + '\'' +
                ", rtoken='" + rtoken + '\'' +
                ", appid='" + appid + '\'' +
                ", worksapceId='" + worksapceId + '\'' +
                ", extraInfo=" + extraInfo +
                ", envType=" + envType +
                ", timeout=" + timeout +
                '}';
    }
}
