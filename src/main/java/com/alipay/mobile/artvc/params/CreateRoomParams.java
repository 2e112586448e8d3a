/*
 * Collects the fields of a create-room request. The constructor fills appid and worksapceId from
 * AppCommonUtility, so callers set only the rest. type defaults to TYPE_RTC, and timeout defaults
 * to 60 seconds.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Region;

/**
 * CreateRoomRequest 参数集合
 */
public class CreateRoomParams {

    /**
     * TYPE_RTC： 聊天场景。支持多人
     */
    final public static int TYPE_RTC = 2;

    /**
     * TYPE_LIVE：大主播场景
     */
    @SuppressWarnings("unused")
    final public static int TYPE_LIVE = 3;

    public String uid = null; // 创建房间的业务uid

    public String bizName = null; // 可空

    public String subBiz = null;  // 可空

    public int type = TYPE_RTC; // 创建的房间类型，直播 or RTC， @see CreateRoomParams.TYPE_LIVE / @see CreateRoomParams.TYPE_RTC

    public String signature = null; // 房间信息签名，可空

    public JSONObject extraInfo; // 可空

    @Region("mpaas")
    public String appid = null; // mpaas 唯一标识

    @Region("mpaas")
    public String worksapceId = null; // mpaas 工作台 id

    public int timeout = 60; //创建房间请求超时时间,单位:秒

    /**
     * The mpaas identifiers are read once, here, so each instance keeps the values current at
     * construction unless a caller overwrites them.
     */
    public CreateRoomParams() {
        this.worksapceId = AppCommonUtility.getMpaasWorksapceId();
        this.appid = AppCommonUtility.getMpaasAppid();
    }

    /**
     * appid and worksapceId are left out of this output.
     */
    @Override
    public String toString() {
        return "CreateRoomParams{" +
                "uid='" + uid + '\'' +
                ", bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", type=" + type +
                ", signature='" + signature + '\'' +
                ", extraInfo=" + extraInfo +
                ", timeout=" + timeout +
                '}';
    }
}
