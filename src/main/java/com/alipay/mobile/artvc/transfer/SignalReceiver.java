/*
 * Declares the callbacks a signaling channel uses to hand results back to the client: replies to
 * requests, notifications pushed about other participants, streams and messages, and errors.
 * SignalSender in this document keeps one implementation in its protected signalReceiver field,
 * installed through setSignalReceiver. A receiver must therefore be set on the sender before any
 * reply can be delivered to it.
 */
package com.alipay.mobile.artvc.transfer;

import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;

import java.util.List;

/**
 * Replies arrive as typed response objects. Several participant notifications instead carry bare
 * fields, such as userId and the int deviceType and clientType codes.
 */
public interface SignalReceiver {
    /**
     * Reports a failure by numeric code and message instead of a typed response; the meaning of
     * each code is not defined in this interface.
     */
    void onError(int code, String msg);
    void recvDeviceRegisterReply(DeviceRegisterResp resp);
    void recvDeviceHeartbeatReply(DeviceHeartbeatResp resp);
    void recvOnlineDevices(OnlineDevicesResp resp);
    void recvRoomCode(RoomCodeResp resp);
    void recvRoomInfo(RoomInfoResp resp);
    /**
     * Answers the P2PInfo transfer with the generic stream response; the pushed counterpart
     * carrying a P2PInfo is recvP2PInfoNotify.
     */
    void recvTransferP2PInfoReply (BaseStreamResponseInfo respInfo);
    void recvCreateRoomReply(CreateRoomRespInfo respInfo);
    void recvJoinRoomReply(JoinRoomRespInfo respInfo);//remote information
    void recvHeartbeatReply (BaseResponseInfo respInfo); //heartbeat
    void recvLeaveRoomReply (BaseResponseInfo respInfo); //leaveRoom ack
    void recvLeaveRoomParticipantNotify (String userId, int deviceType, int clientType); //notify other participants that somebody has left the room
    void recvParticipantsInfoNotify (List<ParticipantInfo> participantInfos); //notify all of participant information
    void recvNewParticipantNotify (String userId, int deviceType); //notify other participants that somebody has joined the room
    void recvInviteNotify (InviteNotifyInfo inviteNotifyInfo); //other participants invite
    void recvReplyOfInviteNotify(ReplyOfInviteNotifyInfo replyInfo); //other participants reply invite
    void recvRecordFinishNotify (String recordId); //notify record finish
    void recvMsgNotify (Msg4Receive msg); //notify push

    /**
     * Of these four stream replies, only publish and subscribe have their own response types; the
     * two cancellations share BaseStreamResponseInfo.
     */
    void recvPublishReply (PublishRespInfo respInfo);
    void recvUnpublishReply(BaseStreamResponseInfo respInfo);
    void recvSubscribeReply (SubscribeRespInfo respInfo);
    void recvUnsubscribeReply(BaseStreamResponseInfo respInfo);

    /**
     * Feed notifications describe another participant's stream with a FeedInfo; the subscriber
     * pair also names the subscriber and its int subscribe type.
     */
    void recvNewPublisherNotify (FeedInfo respInfo);
    void recvCancelPublisherNotify (FeedInfo respInfo);
    void recvNewSubscriberNotify (String userId, int subscribeType, FeedInfo respInfo);
    void recvCancelSubscribeNotify (String userId, int subscribeType, FeedInfo respInfo);
    /**
     * These replies reuse BaseResponseInfo and add the id the request concerned (userId for
     * invitations, sessoinId for messages), so an implementation can match each reply to its
     * request.
     */
    void recvInviteReply (BaseResponseInfo respInfo, String userId);
    void recvReplyOfInviteReply (BaseResponseInfo respInfo, String userId);
    void recvMsgSendReply (BaseResponseInfo respInfo, long sessoinId);

    /**
     * Statistics and event-report acknowledgements, followed by notifications pushed about other
     * users' events and peer-to-peer info.
     */
    void recvQualityStatisticReply (BaseStreamResponseInfo respInfo);
    void recvTimeStatisticReply (BaseStreamResponseInfo respInfo);
    void recvEventReoprtReply(EventReportResp resp);
    void recvUserEventReportNotify(UserEventReportNotifyInfo userEventReportNotifyInfo);
    void recvP2PInfoNotify(P2PInfo info);

}
