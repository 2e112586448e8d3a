/*
 * Callback contract for a host app following an RTC session. It declares methods only, so when and
 * on which thread each one fires is up to the client that calls it. Callbacks about a single
 * stream carry a FeedInfo naming that feed, and those that hand over something to show pass the
 * ARTVCView concerned.
 */
package com.alipay.mobile.artvc.client;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of AlipayRtcClient: room, publish and subscribe state, participants, views, statistics,
 * device room codes, invites and messages.
 */
public interface AlipayRtcClientEventListener {
    /**
     * onError and onCommonEvent share one shape: a numeric code, a message and a Bundle for any
     * extra values.
     */
    void onError(int code, String msg, Bundle extras);

    void onCommonEvent(int code, String msg, Bundle extras);

    void onRoomInfo(RoomInfo roomInfo);

    void onEnterRoom(int result);

    void onLeaveRoom(int result);

    void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo);

    void onRecordInfo(String recordId);

    void onRecordFinished(String recordId);

    /**
     * The camera preview trio here is mirrored by the custom-source trio at the end, which adds
     * the PublishVideoSource each event concerns.
     */
    void onCameraPreviewInfo(ARTVCView cameraView);

    void onCameraPreviewFirstFrame();

    void onCameraPreviewStop();

    /**
     * Publish events pair the requested PublishConfig with a PublishEventCode and free-text
     * detail; unpublish events use the same code type but carry no FeedInfo.
     */
    void onPublishEvent(PublishConfig publishConfig, PublishEventCode publishEventCode, String extraInfo, FeedInfo feedInfo);

    void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode publishEventCode, String extraInfo);

    /**
     * Subscribe events include an ARTVCView for the feed; unsubscribe events omit it.
     */
    void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode eventCode, String eventDetail, ARTVCView view);

    void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode eventCode, String eventDetail);

    /**
     * Hands over a list of UnsubscribeFinishListener objects rather than a single result.
     */
    void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> finishSuccessNotifys);

    void onParticipantsEnter(List<ParticipantInfo> list);

    void onParticipantsLeave(List<ParticipantLeaveInfo> list);

    /**
     * The four notify callbacks carry the feed concerned, and the subscribe and unsubscribe ones
     * also a room id.
     */
    void onPublishNotify(FeedInfo feedInfo);

    void onUnpublishNotify(FeedInfo feedInfo);

    void onSubscribeNotify(FeedInfo feedInfo, String roomId);

    void onUnsubscribeNotify(FeedInfo feedInfo, String roomId);

    void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view);

    void onRemoteViewStop(FeedInfo feedInfo, ARTVCView view);

    void onBandwidthImportanceChangeNotify(boolean isImportance, double bandWidth, FeedInfo feedInfo);

    void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo);

    void onStatisticDebugInfo(StatisticInfoForDebug rtcStatisticDebugInfo, FeedInfo feedInfo);

    void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo);

    void onRoomCode(String roomCode);

    void onCurrentOnlineUsers(List<String> list);

    void onInviteNotify(InviteInfo inviteInfo);

    void onReplyOfInviteNotiry(ReplyOfInviteInfo replyOfInviteInfo);

    void onMsgReceive(Msg4Receive msg);

    void onMsgSend(int eventCode, String message, long sendTs);

    /**
     * The invite and reply responses tie an id to an errorCode and errorMsg.
     */
    void onInviteResponse(String id, int errorCode, String errorMsg);

    void onReplyResponse(String id, int errorCode, String errorMsg);

    void onCustomPublishPreviewInfo(PublishVideoSource source, ARTVCView cameraView);

    void onCustomPublishPreviewFirstFrame(PublishVideoSource source);

    void onCustomPublishPreviewStop(PublishVideoSource source);
}
