package com.alipay.mobile.artvc.manager;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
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
 * Callback surface for room, message, invite, stream, preview and statistics events. Several doc
 * comments below are kept in Chinese, and the result codes are listed where a method has them.
 */
public interface ARTVCEventListener {

    // Room

    void onEnterRoom(int result);

    /**
     * 房间信息通知
     * @param roomInfo
     */
    void onRoomInfo(RoomInfo roomInfo);

    /**
     * 获取到房间码
     * @param roomCode
     */
    void onRoomCode(String roomCode);

    /**
     * The result code is an int, mirroring onEnterRoom; no code values are listed here.
     */
    void onLeaveRoom(int result);

    /**
     * 成员(用户)进入房间通知
     * @param participants
     */
    void onParticipantsEnter(List<ParticipantInfo> participants);

    /**
     * 成员(用户)离开房间通知
     * @param participants
     */
    void onParticipantsLeave(List<ParticipantLeaveInfo> participants);

    /**
     * Users are given as plain String ids, unlike the ParticipantInfo objects passed to
     * onParticipantsEnter.
     */
    void onCurrentOnlineUsers(List<String> onlineUsers);

    // MSG:

    /**
     * @param code The message code : 只传1结果 0：成功，1:消息发送速率超过最大限制，2:消息长度超过最大限制，3:内部错误，4:未在房间内
     * @param cmd 消息id
     * @param mid 消息多发id,多发消息的唯一标记
     */
    void onMsgSend(int code, String cmd, long mid);

    /**
     * 消息接收的回调
     * @param msg4Receive
     */
    void onMsgReceive(Msg4Receive msg4Receive);


    // Invite/Reply

    /**
     * 返回invite结果, 能不能邀请，是否成功在 onInviteResponse 回调中
     *403 没有权限 1003 房间没有开启， 1004 房间为锁定，1005 房间人员已满，1007 token 无效，1012 被呼人不存在或者不在线
     1011 呼叫方在其他房间，1012 被呼人不存在或者不在线，1019 被呼叫方正在通话，500 服务繁忙，请稍后重试
     * @param msg 错误会有文字提示
     * @param userId
     * @param code
     */
    void onInviteResponse(String userId, int code, String msg);

    /**
     * 被邀请方收到 onInviteNotiry
     * @param inviteInfo
     */
    void onInviteNotify(InviteInfo inviteInfo);

    /**
     * 回执invite
     * @param replyInfo
     */
    void onInviteReply(ReplyOfInviteInfo replyInfo);

    /**
     * 收到回执成功的反馈
     * @param userId
     * @param result
     */
    void onReplyResponse(String userId, int result, String tipMessage);

    /**
     * 对方收到回执反馈的，通知
     * @param replyInfo
     */
    void onReplyOfInviteNotiry(ReplyOfInviteInfo replyInfo);


    // Stream

    void onPublishNotify(FeedInfo feedInfo);
    /**
     * Unlike onPublishNotify, this carries the PublishConfig that was used, an event code and the
     * publishing user, so the outcome can be matched to the request.
     */
    void onPublishEvent(PublishConfig config, PublishEventCode publishEventCode, String userId, FeedInfo feedInfo);

    /**
     * Carries only the feed, like onPublishNotify; the config and event code come through
     * onUnpublishEvent.
     */
    void onUnpublishNotify(FeedInfo feedInfo);
    /**
     * No FeedInfo is passed here, so a caller that needs the feed must match it through the
     * UnpublishConfig or through onUnpublishNotify.
     */
    void onUnpublishEvent(UnpublishConfig config, PublishEventCode publishEventCode, String userId);

    /**
     * Gives the feed together with the subscribing user, but no view; the view arrives with
     * onSubscribeEvent.
     */
    void onSubscribeNotify(FeedInfo feedInfo, String userId);
    /**
     * This is the only subscribe callback that hands over the ARTVCView that renders the
     * subscribed feed.
     */
    void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String userId, ARTVCView view);

    // UnsubscribeFinishListener: 只会在调用 {@link ARTVCClient#unsubscribeWithHandler} 时回调
    void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> unsubscribeFinishListeners);

    /**
     * onUnsubscribeNotify 会在 onUnsubscribeEvent 之后 回调，或者远端直接回调
     * @param feedInfo
     * @param userId
     */
    void onUnsubscribeNotify(FeedInfo feedInfo, String userId);
    /**
     * onUnsubscribeNotify 会在 onUnsubscribeEvent 之后 回调，或者远端直接回调
     * @param feedInfo
     * @param userId
     */
    void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String userId);

    /**
     * @param bitmap not null if success, not null or empty, remember recycle bitmap when you use this complete
     * @param feedInfo the feedInfo for videoView.stop(feedInfo); or videoView.snapShot(feedInfo);
     */
    void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo);

    // Share screen

    /**
     * 需要调用 {@link ARTVCClient#setVideoPublishScreenMode()} 开启
     * 启动预览
     */
    void onCameraPreviewFirstFrame();

    /**
     * callBack mode is PreviewCallBackMode.POST_CALLBACK, so if you do something in the preview view, then post run in uiThread after some{@value PreviewCallBackMode#POST_CALLBACK_DISTANCE }ms.
     */
    void onCameraPreviewStop();

    /**
     *  only Once after {@link #onCameraPreviewFirstFrame()}
     * @param artvcView the camera video view
     */
    void onCameraPreviewInfo(ARTVCView artvcView);


    //custom publish 即自定义流使用
    /**
     * after {@link ARTVCClient#publish()}
     * @param publishVideoSource
     */
    void onCustomPublishPreviewFirstFrame(PublishVideoSource publishVideoSource);

    /**
     * callBack mode is PreviewCallBackMode.POST_CALLBACK, so if you do something in the preview view, then post run in uiThread after some{@value PreviewCallBackMode#POST_CALLBACK_DISTANCE }ms.
     */
    void onCustomPublishPreviewStop(PublishVideoSource publishVideoSource);

    /**
     *  only Once after {@link #onCustomPublishPreviewFirstFrame(PublishVideoSource)}
     * @param artvcView the camera video view
     */
    void onCustomPublishPreviewInfo(PublishVideoSource publishVideoSource, ARTVCView artvcView);

    //custom publish 即自定义流使用 end


    /**
     * @param artvcView the view will be displayed with remote video stream
     * @param feedInfo the feedInfo for videoView.stop(feedInfo); or videoView.snapShot(feedInfo);
     */
    void onRemoteViewFirstFrame(FeedInfo feedInfo , ARTVCView artvcView);

    /**
     * @param artvcView the view all connection have been disconnected
     * @param feedInfo the feedInfo for videoView.stop(feedInfo); or videoView.snapShot(feedInfo);
     */
    void onRemoteViewStop(FeedInfo feedInfo , ARTVCView artvcView);

    //Media and server changed

    void onCurrentAudioPlayoutMode(int mode);
    /**
     * current network type
     * @see NetworkUtils.AlipayRtcNetWorkType
     * @param networkType
     */
    void onCurrentNetworkType(int networkType);

    /**
     * The path is given as a String; the file itself is not passed.
     */
    void onRecordFinished(String filePath);

    /**
     * Record details arrive as one String; no structure is defined at this level.
     */
    void onRecordInfo(String recordInfo);

    /**
     * 返回错误码和信息
     * @param error
     * @param errorMsg
     * @param extra extra 里 存的有{@link AlipayRtcExtra#KEY_INCOMING_FEED}{@link AlipayRtcExtra#KEY_OUTGOING_FEED}
     */
    void onError(int error, String errorMsg, Bundle extra);


    /**
     * 带宽资源重要程度变化通知，请关注： important: 是否重要, 当网络差时，code=0；网络优化时，code=1.
     * 优先级：strongBW > clientFixedBW(1500) > AppServerBW
     *
     * @param important 是否重要, 当网络差时，code=0；网络优化时，code=1
     * @param clientWantBW 期望带宽    单位kbps
     * @param feedInfo  可能是“远端”feedInfo：因为通知的是某一路流被动收到码率，非本端主动发流
     */
    void onBandwidthImportanceChangeNotify(boolean important, double clientWantBW, FeedInfo feedInfo);

    /**
     * webrtc 通用的 API 回调，目前只有核心数据采集
     * @param event
     * @param msg
     * @param extra extra
     */
    void onCommonEvent(int event, String msg, Bundle extra);

    /**
     * 获取实时流延迟
     * @param realTimeStatisticReport
     * @param feed
     */
    void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feed);

    /**
     * 获取实时调试信息
     * @param statisticInfoForDebug
     * @param feed
     */
    void onStatisticDebugInfo(StatisticInfoForDebug statisticInfoForDebug, FeedInfo feed);
}
