/*
 * Turns typed signalling requests into JSON text and typed replies back into objects. Every
 * request converter goes through request(), which flattens the bean with fastjson and stamps the
 * opcode. It then takes the next id from one shared AtomicLong, so ids are unique and rising
 * across all request types and threads in a process. Most converters return only the text, while
 * the subscribe converter also returns the id. Reply parsers either read named fields by hand into
 * the params types, sharing baseResponse for code and msg, or bind the whole text to a transfer
 * bean with JSON.parseObject.
 */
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
 * The signalling wire format: each request is a JSON text frame of the request's fields plus
 * "opcmd" and a fresh "requestId"; a reply carries the request's opcmd + 1 and its requestId
 * (the event report is answered with 1070 itself).
 */
public class ProtocolUtils {
    /**
     * No parser in this class reads or checks opcmd, so these codes only label outgoing frames.
     */
    public static final int OPCMD_CREATE_ROOM = 1001;
    public static final int OPCMD_JOIN_ROOM = 1003;
    public static final int OPCMD_LEAVE_ROOM = 1005;
    public static final int OPCMD_PUBLISH = 1007;
    public static final int OPCMD_SUBSCRIBE = 1009;
    public static final int OPCMD_P2P = 1011;
    public static final int OPCMD_UNPUBLISH = 1013;
    public static final int OPCMD_UNSUBSCRIBE = 1015;
    public static final int OPCMD_HEARTBEAT = 1017;
    public static final int OPCMD_QUALITY_REPORT = 1021;
    public static final int OPCMD_TIME_REPORT = 1023;
    public static final int OPCMD_INVITE = 1025;
    public static final int OPCMD_REPLY_OF_INVITE = 1027;
    public static final int OPCMD_MSG = 1029;
    public static final int OPCMD_ACK = 1050;
    public static final int OPCMD_EVENT_REPORT = 1070;
    public static final int OPCMD_DEVICE_REGISTER = 1201;
    public static final int OPCMD_DEVICE_HEARTBEAT = 1203;
    public static final int OPCMD_ONLINE_DEVICES = 1205;
    public static final int OPCMD_ROOM_CODE = 1207;
    public static final int OPCMD_ROOM_INFO = 1209;

    /**
     * Shared by every request. Seeding with the current milliseconds times 1000 starts a process
     * launched t ms later 1000·t ids higher. So ids repeat across restarts only if a process
     * averaged more than 1000 requests per millisecond. Seeds near 1e15 stay far below
     * Long.MAX_VALUE, about 9.2e18.
     */
    private static final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis() * 1000);

    private static JSONObject request(int opcmd, Object info) {
        // With a null info, the frame holds only opcmd and requestId. JSON.toJSON turns a bean
        // into a JSONObject, and anything that does not become one fails the cast.
        JSONObject json = info == null ? new JSONObject() : (JSONObject) JSON.toJSON(info);
        // Written after the bean's fields, so these two replace any same-named field from info.
        json.put("opcmd", opcmd);
        // Each call takes a new id atomically, even if the frame is never sent.
        json.put("requestId", requestIds.incrementAndGet());
        return json;
    }

    /**
     * Serialises at once. Converters that need to reshape the frame or read the id call request()
     * directly.
     */
    private static String convert(int opcmd, Object info) {
        return request(opcmd, info).toJSONString();
    }

    public static String convertCreateRoomReqInfo(CreateRoomReqInfo info) {
        return convert(OPCMD_CREATE_ROOM, info);
    }

    public static String convertJoinRoomReqInfo(JoinRoomReqInfo info) {
        return convert(OPCMD_JOIN_ROOM, info);
    }

    public static String convertLeaveRoomReqInfo(LeaveRoomReqInfo info) {
        return convert(OPCMD_LEAVE_ROOM, info);
    }

    /** The tag goes on the wire as "tag"; the reply echoes it. */
    public static String convertPublishReqInfo(PublishReqInfo info) {
        JSONObject json = request(OPCMD_PUBLISH, info);
        // If StreamTag is absent, tag is set to null, which fastjson's toJSONString leaves out by
        // default.
        json.put("tag", json.remove("StreamTag"));
        return json.toJSONString();
    }

    public static ProtocalMessage convertSubscribeReqInfo(SubscribeReqInfo info) {
        JSONObject json = request(OPCMD_SUBSCRIBE, info);
        ProtocalMessage message = new ProtocalMessage();
        message.msg = json.toJSONString();
        // Read back from the frame so the caller can match the reply, whose requestId lands in
        // SubscribeRespInfo.reqeustId.
        message.requestId = json.getLongValue("requestId");
        return message;
    }

    public static String convertP2PInfo(P2PInfo info) {
        return convert(OPCMD_P2P, info);
    }

    public static String convertUnpublishReqInfo(UnpublishReqInfo info) {
        return convert(OPCMD_UNPUBLISH, info);
    }

    public static String convertUnsubscribeReqInfo(UnsubscribeReqInfo info) {
        return convert(OPCMD_UNSUBSCRIBE, info);
    }

    public static String convertHeartbeatReqInfo(HeartbeatReqInfo info) {
        return convert(OPCMD_HEARTBEAT, info);
    }

    public static String convertQualityReportReqInfo(QualityReportReqInfo info) {
        return convert(OPCMD_QUALITY_REPORT, info);
    }

    public static String convertTimeReportReqInfo(TimeReportReqInfo info) {
        return convert(OPCMD_TIME_REPORT, info);
    }

    public static String convertInviteReqInfo(InviteReqInfo info) {
        return convert(OPCMD_INVITE, info);
    }

    public static String convertReplyOfInviteReqInfo(ReplyOfInviteReqInfo info) {
        return convert(OPCMD_REPLY_OF_INVITE, info);
    }

    public static String convertMsg4SendReqInfo(Msg4SendReqInfo info) {
        return convert(OPCMD_MSG, info);
    }

    public static String convertToEventReportReq(EventReportReqInfo info) {
        return convert(OPCMD_EVENT_REPORT, info);
    }

    public static String convertAckReqInfo(AckReqInfo info) {
        return convert(OPCMD_ACK, info);
    }

    public static String convertDeviceRegisterReq(DeviceRegisterReq req) {
        return convert(OPCMD_DEVICE_REGISTER, req);
    }

    public static String convertDeviceHeartbeatReq(DeviceHeartbeatReq req) {
        return convert(OPCMD_DEVICE_HEARTBEAT, req);
    }

    public static String convertOnlineDevicesReq(OnlineDevicesReq req) {
        return convert(OPCMD_ONLINE_DEVICES, req);
    }

    public static String convertRoomCodeReq(RoomCodeReq req) {
        return convert(OPCMD_ROOM_CODE, req);
    }

    public static String convertRoomInfoReq(RoomInfoReq req) {
        return convert(OPCMD_ROOM_INFO, req);
    }

    public static BaseResponseInfo convertToBaseResponseInfo(String message) {
        // fastjson throws on malformed text. A null or empty message parses to null and then fails
        // inside baseResponse.
        return baseResponse(JSON.parseObject(message));
    }

    public static BaseStreamResponseInfo convertToBaseStreamResponseInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        BaseStreamResponseInfo info = new BaseStreamResponseInfo();
        info.info = baseResponse(json);
        // A missing streamId comes back null.
        info.streamId = json.getString("streamId");
        return info;
    }

    public static CreateRoomRespInfo convertToCreateRoomRespInfo(String message) {
        return roomReply(message, new CreateRoomRespInfo());
    }

    public static JoinRoomRespInfo convertToJoinRoomRespInfo(String message) {
        return roomReply(message, new JoinRoomRespInfo());
    }

    public static PublishRespInfo convertToPublishRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        PublishRespInfo info = new PublishRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.tag = json.getString("tag");
        info.streamId = json.getString("streamId");
        // Nested iceServers and config values are kept as their JSON text, not parsed into
        // objects.
        info.iceServers = json.getString("iceServers");
        info.config = json.getString("config");
        return info;
    }

    public static SubscribeRespInfo convertToSubscribeRespInfo(String message) {
        JSONObject json = JSON.parseObject(message);
        SubscribeRespInfo info = new SubscribeRespInfo();
        info.baseResponseInfo = baseResponse(json);
        info.feedId = json.getString("feedId");
        // getLongValue gives 0 when requestId is absent. Issued ids start near 1e15, so a missing
        // id never matches one of them.
        info.reqeustId = json.getLongValue("requestId");
        info.streamId = json.getString("streamId");
        info.iceServers = json.getString("iceServers");
        info.config = json.getString("config");
        return info;
    }

    /**
     * Takes an already-parsed object. candidates is always a list, empty when the field is
     * missing, and each element is bound to P2PInfo.Candidate by field name.
     */
    public static P2PInfo convertToP2PInfo(JSONObject json) {
        P2PInfo info = new P2PInfo();
        info.sessionId = json.getString("sessionId");
        info.streamId = json.getString("streamId");
        info.type = json.getString("type");
        info.sdp = json.getString("sdp");
        JSONArray candidates = json.getJSONArray("candidates");
        info.candidates = new ArrayList<>();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                info.candidates.add(candidates.getObject(i, P2PInfo.Candidate.class));
            }
        }
        return info;
    }

    public static InviteNotifyInfo convertToInviteNotifyInfo(String message) {
        // Binds fields by name: unknown keys are skipped and missing ones keep the bean's
        // defaults.
        return JSON.parseObject(message, InviteNotifyInfo.class);
    }

    public static UserEventReportNotifyInfo convertToUserEventReportNotifyInfo(String message) {
        return JSON.parseObject(message, UserEventReportNotifyInfo.class);
    }

    public static EventReportResp convertToEventReportResp(String message) {
        return JSON.parseObject(message, EventReportResp.class);
    }

    public static DeviceRegisterResp convertToDeviceRegisterResp(String message) {
        return JSON.parseObject(message, DeviceRegisterResp.class);
    }

    public static DeviceHeartbeatResp convertToDeviceHeartbeatResp(String message) {
        return JSON.parseObject(message, DeviceHeartbeatResp.class);
    }

    public static OnlineDevicesResp convertToOnlineDevicesResp(String message) {
        return JSON.parseObject(message, OnlineDevicesResp.class);
    }

    public static RoomCodeResp convertToRoomCodeResp(String message) {
        return JSON.parseObject(message, RoomCodeResp.class);
    }

    public static RoomInfoResp convertToRoomInfoResp(String message) {
        return JSON.parseObject(message, RoomInfoResp.class);
    }

    /**
     * Shared by create and join replies. The bound shows JoinRoomRespInfo extends
     * CreateRoomRespInfo, so the same six fields fill both.
     */
    private static <T extends CreateRoomRespInfo> T roomReply(String message, T info) {
        JSONObject json = JSON.parseObject(message);
        info.baseResponseInfo = baseResponse(json);
        info.roomId = json.getString("roomId");
        info.rtoken = json.getString("rtoken");
        info.sessionId = json.getString("sessionId");
        info.config = json.getString("config");
        info.extraInfo = json.getString("extraInfo");
        return info;
    }

    private static BaseResponseInfo baseResponse(JSONObject json) {
        BaseResponseInfo info = new BaseResponseInfo();
        // An absent code reads as 0 and an absent msg as null.
        info.code = json.getIntValue("code");
        info.msg = json.getString("msg");
        return info;
    }
}
