package com.alipay.mobile.artvc.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.params.AckReqInfo;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Turns signalling requests into JSON text and server messages back into objects. Every request
 * carries "opcmd" and a "requestId" unique in this process; a reply has the request's opcmd + 1
 * and echoes its requestId. Event reports use opcmd 1070 both ways, acks 1019.
 */
public class ProtocolUtils {
    private static final AtomicLong REQUEST_ID = new AtomicLong(System.currentTimeMillis());

    private static JSONObject request(int opcmd) {
        JSONObject json = new JSONObject();
        json.put("opcmd", opcmd);
        json.put("requestId", REQUEST_ID.incrementAndGet());
        return json;
    }

    public static String convertCreateRoomReqInfo(CreateRoomReqInfo info) {
        JSONObject json = request(1001);
        json.put("uid", info.uid);
        json.put("bizName", info.bizName);
        json.put("subBiz", info.subBiz);
        json.put("signature", info.signature);
        json.put("extra", info.extra);
        json.put("roomType", info.roomType);
        json.put("appId", info.appId);
        json.put("workspaceId", info.workspaceId);
        return json.toJSONString();
    }

    public static String convertJoinRoomReqInfo(JoinRoomReqInfo info) {
        JSONObject json = request(1003);
        json.put("uid", info.uid);
        json.put("bizName", info.bizName);
        json.put("subBiz", info.subBiz);
        json.put("roomId", info.roomId);
        json.put("rtoken", info.rtoken);
        json.put("signature", info.signature);
        json.put("extraInfo", info.extraInfo);
        json.put("envType", info.envType);
        json.put("appId", info.appId);
        json.put("workspaceId", info.workspaceId);
        return json.toJSONString();
    }

    public static String convertLeaveRoomReqInfo(LeaveRoomReqInfo info) {
        return session(1005, info.sessionId).toJSONString();
    }

    public static String convertHeartbeatReqInfo(HeartbeatReqInfo info) {
        return session(1017, info.sessionId).toJSONString();
    }

    public static String convertAckReqInfo(AckReqInfo info) {
        JSONObject json = session(1019, info.sessionId);
        json.put("ackRequestId", info.ackRequestId);
        return json.toJSONString();
    }

    private static JSONObject session(int opcmd, String sessionId) {
        JSONObject json = request(opcmd);
        json.put("sessionId", sessionId);
        return json;
    }

    public static String convertPublishReqInfo(PublishReqInfo info) {
        JSONObject json = session(1007, info.sessionId);
        json.put("tag", info.StreamTag);
        json.put("fps", info.fps);
        json.put("maxBitrate", info.maxBitrate);
        json.put("resolution", info.resolution);
        json.put("audioEnable", info.audioEnable);
        json.put("videoEnable", info.videoEnable);
        return json.toJSONString();
    }

    public static ProtocalMessage convertSubscribeReqInfo(SubscribeReqInfo info) {
        JSONObject json = session(1009, info.sessionId);
        json.put("feedId", info.feedId);
        json.put("audioEnable", info.audioEnable);
        json.put("videoEnable", info.videoEnable);
        ProtocalMessage message = new ProtocalMessage();
        message.msg = json.toJSONString();
        message.requestId = json.getLongValue("requestId");
        return message;
    }

    public static String convertP2PInfo(P2PInfo info) {
        JSONObject json = session(1011, info.sessionId);
        json.put("streamId", info.streamId);
        json.put("type", info.type);
        json.put("sdp", info.sdp);
        JSONArray candidates = new JSONArray();
        for (P2PInfo.Candidate c : info.candidates) {
            JSONObject candidate = new JSONObject();
            candidate.put("label", c.label);
            candidate.put("id", c.id);
            candidate.put("candidate", c.candidate);
            candidates.add(candidate);
        }
        json.put("candidates", candidates);
        return json.toJSONString();
    }

    public static String convertUnpublishReqInfo(UnpublishReqInfo info) {
        JSONObject json = session(1013, info.sessionId);
        json.put("streamId", info.streamId);
        return json.toJSONString();
    }

    public static String convertUnsubscribeReqInfo(UnsubscribeReqInfo info) {
        JSONObject json = session(1015, info.sessionId);
        json.put("streamId", info.streamId);
        return json.toJSONString();
    }

    public static String convertQualityReportReqInfo(QualityReportReqInfo info) {
        return report(1021, info.info.sessionId, info.info.streamId, info.info.report);
    }

    public static String convertTimeReportReqInfo(TimeReportReqInfo info) {
        return report(1023, info.info.sessionId, info.info.streamId, info.info.report);
    }

    private static String report(int opcmd, String sessionId, String streamId, String report) {
        JSONObject json = session(opcmd, sessionId);
        json.put("streamId", streamId);
        json.put("report", report);
        return json.toJSONString();
    }

    public static String convertInviteReqInfo(InviteReqInfo info) {
        JSONObject json = session(1025, info.sessionId);
        json.put("inviteeUid", info.inviteeUid);
        json.put("inviteTaskId", info.inviteTaskId);
        json.put("extraInfo", info.extraInfo);
        json.put("channelType", info.channelType);
        json.put("audioEnable", info.audioEnable);
        json.put("videoEnable", info.videoEnable);
        return json.toJSONString();
    }

    public static String convertReplyOfInviteReqInfo(ReplyOfInviteReqInfo info) {
        JSONObject json = request(1027);
        json.put("inviterUid", info.inviterUid);
        json.put("reply", info.reply);
        json.put("roomId", info.roomId);
        json.put("bizName", info.bizName);
        json.put("subBiz", info.subBiz);
        json.put("uid", info.uid);
        json.put("extra", info.extra);
        json.put("appId", info.appId);
        json.put("workspaceId", info.workspaceId);
        json.put("inviteTaskId", info.inviteTaskId);
        json.put("audioEnable", info.audioEnable);
        json.put("videoEnable", info.videoEnable);
        return json.toJSONString();
    }

    public static String convertMsg4SendReqInfo(Msg4SendReqInfo info) {
        JSONObject json = session(1029, info.sessionId);
        json.put("users", info.users);
        json.put("msg", info.msg);
        json.put("msgId", info.msgId);
        json.put("timestamp", info.timestamp);
        return json.toJSONString();
    }

    public static String convertToEventReportReq(EventReportReqInfo info) {
        JSONObject json = session(1070, info.sessionId);
        json.put("eventType", info.eventType);
        json.put("eventDesc", info.eventDesc);
        json.put("eventExtra", info.eventExtra);
        json.put("clientTime", info.clientTime);
        return json.toJSONString();
    }

    public static String convertDeviceRegisterReq(DeviceRegisterReq info) {
        JSONObject json = device(1201, info.bizName, info.subBiz, info.uid);
        json.put("sign", info.sign);
        return json.toJSONString();
    }

    public static String convertDeviceHeartbeatReq(DeviceHeartbeatReq info) {
        JSONObject json = device(1203, info.bizName, info.subBiz, info.uid);
        json.put("token", info.token);
        return json.toJSONString();
    }

    public static String convertOnlineDevicesReq(OnlineDevicesReq info) {
        JSONObject json = device(1205, info.bizName, info.subBiz, info.uid);
        json.put("token", info.token);
        return json.toJSONString();
    }

    public static String convertRoomCodeReq(RoomCodeReq info) {
        JSONObject json = device(1207, info.bizName, info.subBiz, info.uid);
        json.put("token", info.token);
        json.put("roomId", info.roomId);
        return json.toJSONString();
    }

    public static String convertRoomInfoReq(RoomInfoReq info) {
        JSONObject json = device(1209, info.bizName, info.subBiz, info.uid);
        json.put("token", info.token);
        json.put("roomCode", info.roomCode);
        return json.toJSONString();
    }

    private static JSONObject device(int opcmd, String bizName, String subBiz, String uid) {
        JSONObject json = request(opcmd);
        json.put("bizName", bizName);
        json.put("subBiz", subBiz);
        json.put("uid", uid);
        return json;
    }

    public static BaseResponseInfo convertToBaseResponseInfo(String message) {
        return baseResponse(JSON.parseObject(message));
    }

    private static BaseResponseInfo baseResponse(JSONObject json) {
        BaseResponseInfo info = new BaseResponseInfo();
        info.code = json.getIntValue("code");
        info.msg = json.getString("msg");
        return info;
    }

    public static BaseStreamResponseInfo convertToBaseStreamResponseInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        BaseStreamResponseInfo info = new BaseStreamResponseInfo();
        info.info = baseResponse(json);
        info.streamId = json.getString("streamId");
        return info;
    }

    public static CreateRoomRespInfo convertToCreateRoomRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        CreateRoomRespInfo info = new CreateRoomRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.roomId = json.getString("roomId");
        info.rtoken = json.getString("rtoken");
        info.sessionId = json.getString("sessionId");
        info.config = json.getString("config");
        info.extraInfo = json.getString("extraInfo");
        return info;
    }

    public static JoinRoomRespInfo convertToJoinRoomRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        JoinRoomRespInfo info = new JoinRoomRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.roomId = json.getString("roomId");
        info.rtoken = json.getString("rtoken");
        info.sessionId = json.getString("sessionId");
        info.config = json.getString("config");
        info.extraInfo = json.getString("extraInfo");
        return info;
    }

    public static PublishRespInfo convertToPublishRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        PublishRespInfo info = new PublishRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.tag = json.getString("tag");
        info.streamId = json.getString("streamId");
        info.iceServers = json.getString("iceServers");
        info.config = json.getString("config");
        return info;
    }

    public static SubscribeRespInfo convertToSubscribeRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        SubscribeRespInfo info = new SubscribeRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.feedId = json.getString("feedId");
        info.reqeustId = json.getLongValue("requestId");
        info.streamId = json.getString("streamId");
        info.iceServers = json.getString("iceServers");
        info.config = json.getString("config");
        return info;
    }

    public static P2PInfo convertToP2PInfo(JSONObject json) {
        P2PInfo info = new P2PInfo();
        info.sessionId = json.getString("sessionId");
        info.streamId = json.getString("streamId");
        info.type = json.getString("type");
        info.sdp = json.getString("sdp");
        JSONArray candidates = json.getJSONArray("candidates");
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                JSONObject c = candidates.getJSONObject(i);
                P2PInfo.Candidate candidate = new P2PInfo.Candidate();
                candidate.label = c.getIntValue("label");
                candidate.id = c.getString("id");
                candidate.candidate = c.getString("candidate");
                info.candidates.add(candidate);
            }
        }
        return info;
    }

    public static InviteNotifyInfo convertToInviteNotifyInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        InviteNotifyInfo info = new InviteNotifyInfo();
        info.roomId = json.getString("roomId");
        info.rtoken = json.getString("rtoken");
        info.inviterUid = json.getString("inviterUid");
        info.extraInfo = json.getString("extraInfo");
        return info;
    }

    public static UserEventReportNotifyInfo convertToUserEventReportNotifyInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        UserEventReportNotifyInfo info = new UserEventReportNotifyInfo();
        info.sessionId = json.getString("sessionId");
        info.eventType = json.getIntValue("eventType");
        info.eventDesc = json.getString("eventDesc");
        info.eventExtra = json.getString("eventExtra");
        return info;
    }

    public static EventReportResp convertToEventReportResp(String message) {
        JSONObject json = JSON.parseObject(message);
        EventReportResp resp = new EventReportResp();
        resp.code = json.getIntValue("code");
        resp.msg = json.getString("msg");
        return resp;
    }

    public static DeviceRegisterResp convertToDeviceRegisterResp(String message) {
        JSONObject json = JSON.parseObject(message);
        DeviceRegisterResp resp = new DeviceRegisterResp();
        resp.code = json.getIntValue("code");
        resp.msg = json.getString("msg");
        resp.token = json.getString("token");
        resp.heartbeatInterval = json.getIntValue("heartbeatInterval");
        return resp;
    }

    public static DeviceHeartbeatResp convertToDeviceHeartbeatResp(String message) {
        JSONObject json = JSON.parseObject(message);
        DeviceHeartbeatResp resp = new DeviceHeartbeatResp();
        resp.code = json.getIntValue("code");
        resp.msg = json.getString("msg");
        return resp;
    }

    public static OnlineDevicesResp convertToOnlineDevicesResp(String message) {
        JSONObject json = JSON.parseObject(message);
        OnlineDevicesResp resp = new OnlineDevicesResp();
        resp.code = json.getIntValue("code");
        resp.devices = new ArrayList<>();
        JSONArray devices = json.getJSONArray("devices");
        if (devices != null) {
            resp.devices.addAll(devices.toJavaList(String.class));
        }
        return resp;
    }

    public static RoomCodeResp convertToRoomCodeResp(String message) {
        JSONObject json = JSON.parseObject(message);
        RoomCodeResp resp = new RoomCodeResp();
        resp.code = json.getIntValue("code");
        resp.msg = json.getString("msg");
        resp.roomCode = json.getString("roomCode");
        resp.expired = json.getIntValue("expired");
        return resp;
    }

    public static RoomInfoResp convertToRoomInfoResp(String message) {
        JSONObject json = JSON.parseObject(message);
        RoomInfoResp resp = new RoomInfoResp();
        resp.code = json.getIntValue("code");
        resp.msg = json.getString("msg");
        resp.roomId = json.getString("roomId");
        resp.rtoken = json.getString("rtoken");
        return resp;
    }
}
