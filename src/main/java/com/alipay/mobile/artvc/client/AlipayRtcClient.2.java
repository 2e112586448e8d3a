package com.alipay.mobile.artvc.client;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.InfoManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;

/**
 * Client side of a room session. The signal replies and notifications below drive the room,
 * publish, subscribe, invite and device-register state kept in these fields.
 */
public class AlipayRtcClient {
    private PeerConnectionFactory factory;
    private HandlerWrapper handler;
    private Handler taskHandler;
    private ARTVCViewHandler artvcViewHandler;
    private SignalSender signalSender;

    private String bizName;
    private String subBiz;
    private String sign;
    private String uid;
    private String deviceToken;
    /**
     * Written when a create or join reply succeeds. It is stamped onto each stream's handler info,
     * and user event notifications from any other session are dropped against it.
     */
    private volatile String currentSessionId;

    private int heartbeatInterval;
    private int deviceHeartbeatInterval;

    /**
     * Create and join replies are acted on only while this is true. Both replies reset it to
     * false, so a second or late reply for the same request is ignored.
     */
    private boolean isOnTheWayRoom = false;
    private boolean autoSubscribe = true;

    private PublishConfig autoPublishConfig = new PublishConfig();
    /**
     * ICE messages whose streamId matched no publish or subscribe stream yet, keyed by streamId.
     * They are replayed by processCacheIceMsg once the publish or subscribe reply sets that
     * streamId.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<>();
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private RemoteUserEventListener remoteUserEventListener = null;
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;
    private CpuMonitor cpuMonitor;

    private class InviteTimeoutParams {
        public String inviteTaskId;

        public String invitee;
        public String roomId;
        public boolean audioEnable;
        public boolean videoEnable;
        public boolean hasResponse = false;
    }
    /**
     * InviteTimeoutParams does not override equals or hashCode, so keys compare by identity.
     * Lookups by inviteTaskId must scan the entries, as recvReplyOfInviteNotify does.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();
    private RoomParameters roomParameters = new RoomParameters();
    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    private boolean needRoomCode = false;

    /**
     * Default ICE policy for new connections. A reply whose config sets forceRelay, with an
     * accepted server list, overrides it with RELAY for that one stream.
     */
    public PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;
    // Signal Observer
    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onError(int paramInt, String paramString) {
            Log.E("AlipayRtcClient", "signal error, code = " + paramInt + ", msg = " + paramString);
            notifyError(paramInt, "network transfer error, " + paramString);
        }

        @Override
        public void recvCreateRoomReply(CreateRoomRespInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvCreateRoomReply, " + responseInfo);
            roomReportInfo.roomId = (responseInfo.roomId == null ? "" : responseInfo.roomId);
            roomReportInfo.roomResult = responseInfo.baseResponseInfo.code;
            roomReportInfo.createOrJoinResponse = (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            // The room timeout is cancelled before the isOnTheWayRoom check, so even a discarded
            // reply stops the timeout from firing.
            removeRoomTimeoutMsg();
            // The user left before this reply arrived. The heartbeat is stopped and the room is
            // not set up, so no camera or publish starts.
            if (!isOnTheWayRoom) {
                handler.removeCallbacks(heartbeatRunnable);
                Log.I("AlipayRtcClient", "create room Reply已经离开了房间，不开启摄像头");
                return;
            }
            if (responseInfo.baseResponseInfo.code == 0) {
                ConfigManager.getInstance().updateConfigFromRoom(responseInfo.config, roomParameters.bizName, roomParameters.subBiz);
                // Field trials are initialized before the auto-publish below is posted, so any
                // connection built in publishInner is created after this call.
                PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
                setInRoom(true);
                // Must be set before the auto-publish is posted, because recvPublishReply copies
                // it into the publish handler info.
                currentSessionId = responseInfo.sessionId;
                parseConfig(responseInfo.config);

                if (isAutoPublish()) {
                    // Posted rather than called inline, so publishing runs after this reply
                    // handler and its room callbacks have finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            publishInner(autoPublishConfig);
                        }
                    });
                }

                if (eventListener != null) {
                    RoomInfo cbInfo = new RoomInfo();
                    cbInfo.roomId = responseInfo.roomId;
                    cbInfo.rtoken = responseInfo.rtoken;
                    eventListener.onRoomInfo(cbInfo);
                }

                if (responseInfo.extraInfo != null) {
                    JSONObject object = JSON.parseObject(responseInfo.extraInfo);
                    try {
                        String recordId = object.getString("recordId");
                        if (recordId != null) {
                            if (eventListener != null) {
                                eventListener.onRecordInfo(recordId);
                            }
                        }
                    } catch (Exception e) {
                        Log.E("AlipayRtcClient", "get recordId failed, " + e.getMessage());
                    }
                }

                // Kept in roomParameters because later subscribe handlers are built with this
                // object.
                roomParameters.roomId = responseInfo.roomId;
                roomParameters.token = responseInfo.rtoken;
                // The room code request uses deviceToken, which recvDeviceRegisterReply fills in.
                // The reply arrives in recvRoomCode.
                if (needRoomCode) {
                    RoomCodeReq req = new RoomCodeReq();
                    req.roomId = responseInfo.roomId;
                    req.bizName = bizName;
                    req.subBiz = subBiz;
                    req.token = deviceToken;
                    req.uid = uid;
                    signalSender.getRoomCode(req);
                }
                if (InfoManager.getInstance().getBool("alipayUidNull")) {
                    HashMap eventParam = new HashMap<>();
                    eventParam.put("roomId", responseInfo.roomId);
                    reportEventToServer(400, "AlipayUid_Fail_Debug", eventParam);
                }
            }
            else {
                if (eventListener != null) {
                    eventListener.onError(-115, "code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg, null);
                }

                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, reportInfo);
                }
                // In room-code mode a failed create is retried 2000 ms later with the same
                // credentials. Each further failure schedules another retry.
                if (needRoomCode) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CreateRoomParams params = new CreateRoomParams();
                            params.signature = sign;
                            params.subBiz = subBiz;
                            params.bizName = bizName;
                            params.uid = uid;
                            createRoom(params);
                        }
                    }, 2000);
                }
            }
            // Cleared on both success and failure, so only the first reply to this request is
            // handled.
            isOnTheWayRoom = false;
        }

        @Override
        public void recvJoinRoomReply(JoinRoomRespInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvJoinRoomReply, " + responseInfo);
            roomReportInfo.roomResult = responseInfo.baseResponseInfo.code;
            roomReportInfo.createOrJoinResponse = (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            removeRoomTimeoutMsg();
            // Same guard as for create. A join reply that arrives after leaving only stops the
            // heartbeat.
            if (!isOnTheWayRoom) {
                handler.removeCallbacks(heartbeatRunnable);
                Log.I("AlipayRtcClient", "join room Reply已经离开了房间，不开启摄像头");
                return;
            }
            if (responseInfo.baseResponseInfo.code == 0) {
                ConfigManager.getInstance().updateConfigFromRoom(responseInfo.config, roomParameters.bizName, roomParameters.subBiz);
                PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
                setInRoom(true);
                currentSessionId = responseInfo.sessionId;
                parseConfig(responseInfo.config);

                if (isAutoPublish()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            publishInner(autoPublishConfig);
                        }
                    });
                }
                if (responseInfo.extraInfo != null) {
                    JSONObject object = JSON.parseObject(responseInfo.extraInfo);
                    try {
                        String recordId = object.getString("recordId");
                        if (recordId != null) {
                            if (eventListener != null) {
                                eventListener.onRecordInfo(recordId);
                            }
                        }
                    } catch (Exception e) {
                        Log.E("AlipayRtcClient", "get recordId failed, " + e.getMessage());
                    }
                }

                //Report
                if (InfoManager.getInstance().getBool("alipayUidNull")) {
                    HashMap eventParam = new HashMap<>();
                    // Uses roomParameters.roomId instead of a field of the join reply.
                    eventParam.put("roomId", roomParameters.roomId);
                    reportEventToServer(400, "AlipayUid_Fail_Debug", eventParam);
                }
            }

            // onEnterRoom fires for every join reply that passes the guard, with the server code.
            // A nonzero code also raises error -116 below.
            if (eventListener != null) {
                eventListener.onEnterRoom(responseInfo.baseResponseInfo.code);
            }
            if (responseInfo.baseResponseInfo.code != 0) {
                notifyError(-116, "server error, code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg);

                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, reportInfo);
                }
            }
            isOnTheWayRoom = false;
        }

        @Override
        public void recvLeaveRoomReply(BaseResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvLeaveRoomReply, " + responseInfo);
            int status = responseInfo.code;
        }
        // Returns true at the first entry that yields a non-null url. An entry without "turn" in
        // its url passes as it is. Unparsable JSON, an empty array or a missing "server" field
        // ends in the outer catch or the loop, and the method returns false.
        private boolean isIceServerTurnValid(String iceServers) {
            try {
                JSONArray jsonArray = JSONObject.parseArray(iceServers);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String serverUrl = object.getString("server");
                    if (serverUrl.contains("turn")){
                        // keep only the host part of a turn url; a malformed one counts as invalid
                        try{
                            String afterScheme = serverUrl.substring(serverUrl.indexOf(":") + 1);
                            serverUrl = afterScheme.substring(0, afterScheme.indexOf(":"));
                        }
                        catch (StringIndexOutOfBoundsException e) {
                            Log.D("iceServer", "find turn server failed, " + e.getMessage());
                            serverUrl = null;
                        }
                    }
                    if (serverUrl != null) {
                        return true;
                    }
                }
            }
            catch (Exception e) {
            }
            return false;
        }
        @Override
        public void recvPublishReply(PublishRespInfo responseInfo) {
            if (responseInfo != null) {
                Log.I("AlipayRtcClient", "recvPublishReply, " + responseInfo);
            }
            else {
                Log.E("AlipayRtcClient", "recvPublishReply, info == null!");
                // A null reply becomes a failure with code -1, so the reads of baseResponseInfo
                // below stay non-null.
                responseInfo = new PublishRespInfo();
                responseInfo.baseResponseInfo = new BaseResponseInfo();
                responseInfo.baseResponseInfo.code = -1;
                responseInfo.baseResponseInfo.msg = " recv publish reply with null";
            }

            StreamHandlerInfo publishStreamHandlerInfo = null;
            // The reply is matched to its pending publish by the tag, which is parsed back into
            // the video source the publish was sent with.
            PublishVideoSource videoSource = StringToVideoSource(responseInfo.tag);
            if (videoSource != null) {
                Log.D("AlipayRtcClient", "videoSource!=null");
                publishStreamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
                Log.D("AlipayRtcClient", "publishStreamHandlerInfo.hash="+(publishStreamHandlerInfo==null?null:publishStreamHandlerInfo.hashCode()));

                if (publishStreamHandlerInfo != null) {
                    // Milliseconds from publish start to this reply, cast to int.
                    publishStreamHandlerInfo.publishReportInfo.publishResponse = (int)(System.currentTimeMillis() - publishStreamHandlerInfo.publishReportInfo.beginTimeStamp);
                    publishStreamHandlerInfo.publishReportInfo.signalResult = responseInfo.baseResponseInfo.code;
                    publishStreamHandlerInfo.publishReportInfo.feedId = responseInfo.streamId;

                    //cancel timeout message
                    removePublishTimeoutMsg(publishStreamHandlerInfo);
                }
            }

            // An unmatched reply is only logged. No listener event or report is produced for it.
            if (publishStreamHandlerInfo == null) {
                Log.E("AlipayRtcClient", "recvPublishReply, publishStreamHandlerInfo not found ，tag="+videoSource);
                return;
            }
            if (responseInfo.baseResponseInfo.code == 0) {
                try {
                    publishStreamHandlerInfo.sessionId = currentSessionId;
                    publishStreamHandlerInfo.streamId = responseInfo.streamId;
                    Log.D("AlipayRtcClient", "publishStreamHandlerInfo.streamId.set="+publishStreamHandlerInfo.streamId);

                    // The publishing side creates the offer. Subscribe handlers set this to false
                    // and never call createOffer.
                    publishStreamHandlerInfo.isOfferSdp = true;

                    // Any exception from here to the end of the try lands in the catch below. The
                    // catch reports PUBLISH_FAIL with signalResult -1 and returns before
                    // PUBLISH_START.
                    JSONArray jsonArray = JSONObject.parseArray(responseInfo.iceServers);
                    ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        PeerConnection.IceServer iceServer = PeerConnection.IceServer
                                .builder(object.getString("server"))
                                .setUsername(object.getString("username"))
                                .setPassword(object.getString("password"))
                                .createIceServer();

                        iceServers.add(iceServer);

                        //Log iceServers for debug
                        Log.D("iceServer", object.getString("server") + ":" + object.getString("username"));

                        String serverUrl = object.getString("server");
                        if (serverUrl.contains("turn")){
                            // probe the host part of a turn url; a malformed one is only logged
                            try{
                                serverUrl = serverUrl.substring(serverUrl.indexOf(":") + 1);
                                serverUrl.substring(0, serverUrl.indexOf(":"));
                            }
                            catch (StringIndexOutOfBoundsException e) {
                                Log.D("iceServer", "find turn server failed, " + e.getMessage());
                            }
                        }

                    }
                    boolean forceRelay = false;
                    try{
                        // getBoolean yields null when the key is absent, and unboxing it throws,
                        // so a missing key or config falls to the catch and gives false. RELAY is
                        // used only when the config asks for it and the server list passes
                        // isIceServerTurnValid.
                        forceRelay = (JSONObject.parseObject(responseInfo.config)).getBoolean("forceRelay");
                        if (forceRelay && isIceServerTurnValid(responseInfo.iceServers)) {
                            forceRelay = true;
                        }
                        else {
                            forceRelay = false;
                        }
                    }
                    catch(Exception e){
                        forceRelay = false;
                        Log.E("AlipayRtcClient", "pubResp forceRelay config exception:"+e.getMessage());
                    }
                    // The transport type and ICE servers are set before createOffer, so the offer
                    // is made with them.
                    publishStreamHandlerInfo.handler.setIceTransportsType(forceRelay ? PeerConnection.IceTransportsType.RELAY : iceTransportsType);

                    publishStreamHandlerInfo.handler.setICEServers(iceServers);
                    publishStreamHandlerInfo.handler.createOffer();

                    // Runs after createOffer, so ICE messages cached for this streamId are applied
                    // to a connection that has its offer.
                    processCacheIceMsg(responseInfo.streamId);

                    // The last argument is true for publish statistics and false for subscribe
                    // statistics.
                    publishStreamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler,
                            publishParams, publishStreamHandlerInfo, cpuMonitor, true);
                    publishStreamHandlerInfo.statisticsManager.setBweLossExperiment(ConfigManager.getInstance().getBweLossExperiment());
                    publishStreamHandlerInfo.statisticsManager.setNackOptimization(ConfigManager.getInstance().getNackOptimization().getParams(roomParameters.bizName, roomParameters.subBiz));

                    parseStatisticConfig(publishStreamHandlerInfo.statisticsManager, responseInfo.config);
                    publishStreamHandlerInfo.statisticsManager.startEstablishConnecting();
                    Log.D("AlipayRtcClient", "recvPublishReply.end find info="+findPublishStreamHandlerInfoFromStreamId(responseInfo.streamId));
                    Log.D("AlipayRtcClient", "recvPublishReply.end info.streamid="+responseInfo.streamId +" handlerinfo.streamid="+ publishStreamHandlerInfo.streamId);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.E("AlipayRtcClient", "recvPublishReply failed, " + e.getMessage());
                    if (eventListener != null){
                        eventListener.onPublishEvent(publishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_FAIL, "error from parse params, msg = " + e.getMessage(), null);
                    }

                    if (reportManager != null) {
                        publishStreamHandlerInfo.publishReportInfo.signalResult = -1;
                        reportManager.reportData(0, publishStreamHandlerInfo.publishReportInfo);
                    }
                    return;
                }
            }
            if (eventListener != null) {
                if (responseInfo.baseResponseInfo.code == 0) {
                    eventListener.onPublishEvent(publishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_START, "publish start", publishStreamHandlerInfo.feedInfo);
                }
                else {
                    eventListener.onPublishEvent(publishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_FAIL, "error from server, code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg, null);
                }
            }
            //report
            if (responseInfo.baseResponseInfo.code != 0 && reportManager != null) {
                reportManager.reportData(0, publishStreamHandlerInfo.publishReportInfo);
            }
        }

        @Override
        public void recvSubscribeReply(SubscribeRespInfo responseInfo) {
            if (responseInfo != null) {
                Log.I("AlipayRtcClient", "recvSubscribeReply, " + responseInfo);
            }
            else {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed with info == null");
                return;
            }

            // The entry was registered by the subscribe request and is found by feedId.
            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(responseInfo.feedId);
            if (streamHandlerInfo == null) {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get streamHandlerInfo failed!");
                return;
            }
            // A reply to an earlier subscribe request for the same feed is ignored. Its timeout
            // stays pending because the removal comes after this check.
            if (streamHandlerInfo.subscribeRequestId != responseInfo.reqeustId) {
                Log.I("AlipayRtcClient", "request not match:" +streamHandlerInfo.subscribeRequestId+ " and "+responseInfo.reqeustId);
                return;
            }

            removeSubscribeTimeoutMsg(responseInfo.feedId);

            // The feed can be cancelled by recvCancelPublisherNotify while the request is in
            // flight. In that case the subscribe fails with "feed is canceled".
            FeedInfo feedInfo = getFeedInfoFromFeedId(responseInfo.feedId);
            if (feedInfo == null) {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get feedInfo failed!");
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "feed is canceled", null);
                }
                return;
            }

            streamHandlerInfo.subscribeReportInfo.signalResult = responseInfo.baseResponseInfo.code;
            streamHandlerInfo.subscribeReportInfo.subscribeResponse = (int)(System.currentTimeMillis() - streamHandlerInfo.subscribeReportInfo.beginTimeStamp);

            // An unsubscribe was requested before this reply arrived. The new stream is torn down
            // at once instead of being started.
            if (streamHandlerInfo.isUnsubscribe) { //取消订阅
                Log.I("AlipayRtcClient", "isUnsub");
                synchronized (subscriberStreamHandlerInfos) {
                    // Written under the same lock that guards subscriberStreamHandlerInfos.
                    streamHandlerInfo.condition = 1;
                }

                UnsubscribeConfig config = new UnsubscribeConfig();
                config.feedInfo = streamHandlerInfo.feedInfo;
                unsubscribe(config);
                if (eventListener != null) {
                    eventListener.onUnsubscribeEvent(feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "canceled in reply");
                }
                streamHandlerInfo.callAllUnsubscribeFinishListener();
                removeSubscribeHandlerInfo(streamHandlerInfo);
                return;
            }

            if(responseInfo.baseResponseInfo.code == 0){
                final String feedId = responseInfo.feedId;
                ARTVCViewImpl artvcView = null;
                View pViewRenderer = null;
                boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();
                // A view is created only when video is received. Otherwise pViewRenderer stays
                // null and the handler gets no renderer.
                if (streamHandlerInfo.subscribeConfig.options.recvVideo) {
                    final StreamHandlerInfo pinfo = streamHandlerInfo;
                    artvcView = (ARTVCViewImpl) artvcViewHandler.getVideoView(new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            Log.I("AlipayRtcClient", "onFirstFrameRendered, feedInfo = " + feedId);
                            // pinfo.artvcView is assigned only at the end of this branch. A first
                            // frame seen while it is still null skips the listener, but the report
                            // time below is still recorded.
                            if (eventListener != null && pinfo.artvcView != null) {
                                eventListener.onRemoteViewFirstFrame(feedInfo, pinfo.artvcView);
                                //渲染成功
                                if(!pinfo.viewIsRendered) {
                                    pinfo.viewIsRendered = true;
                                }
                            }
                            // Milliseconds from subscribe start to the first rendered frame.
                            streamHandlerInfo.subscribeReportInfo.firstFrame = (int)(System.currentTimeMillis() - streamHandlerInfo.subscribeReportInfo.beginTimeStamp);
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            Log.I("AlipayRtcClient", "onFrameResolutionChanged, feedInfo = " + feedId + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", rotation = " + rotation);
                        }
                    }, false, useBloxRenderer);
                }
                if (artvcView != null) {
                    pViewRenderer = artvcView.getViewRenderer();
                }

                // subscribeParams is one shared object. These two fields are overwritten on each
                // subscribe reply right before the handler is built from it.
                subscribeParams.audioRecv = streamHandlerInfo.subscribeConfig.options.recvAudio;
                subscribeParams.videoRecv = streamHandlerInfo.subscribeConfig.options.recvVideo;

                boolean forceRelay = false;
                try{
                    // Same forceRelay rule as in recvPublishReply. A missing key, a parse error or
                    // rejected servers all give false.
                    forceRelay = (JSONObject.parseObject(responseInfo.config)).getBoolean("forceRelay");
                    if (forceRelay && isIceServerTurnValid(responseInfo.iceServers)) {
                        forceRelay = true;
                    }
                    else {
                        forceRelay = false;
                    }
                }
                catch(Exception e){
                    forceRelay = false;
                    Log.E("AlipayRtcClient", "subResp forceRelay config exception:"+e.getMessage());
                }

                // This local handler hides the outer handler field until the end of the block.
                final PeerConnectionHandler handler = new PeerConnectionHandler(ContextUtility.getContext(),
                        artvcViewHandler.getRootEglBase(), subscribeParams,
                        null, null, pViewRenderer,
                        new PeerConnectionEvents(streamHandlerInfo),
                        new PeerConnectionHandler.EventNotifier() {
                            @Override
                            public void onError(int code, String msg, Bundle data) {
                                notifyError(code, msg, data);
                            }
                            @Override
                            public void onEvent(int code, String msg, Bundle data) {
                                notifyEvent(code, msg, data);
                            }
                            @Override
                            public void onViewFrameSizeChanged(int width, int height) {
                                if (eventExtendListener != null){
                                    eventExtendListener.onVideoSizeChangedTo(width,height, streamHandlerInfo.artvcView, streamHandlerInfo.feedInfo);
                                }
                            }
                        },
                        factory, PublishVideoSource.VIDEO_SOURCE_NULL, roomParameters, forceRelay ? PeerConnection.IceTransportsType.RELAY : iceTransportsType);
                streamHandlerInfo.handler = handler;
                streamHandlerInfo.streamId = responseInfo.streamId;
                streamHandlerInfo.feedInfo = feedInfo;
                streamHandlerInfo.sessionId = currentSessionId;
                streamHandlerInfo.isOfferSdp = false;
                streamHandlerInfo.artvcView = artvcView;
                streamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler,
                        subscribeParams, streamHandlerInfo, cpuMonitor, false);
                streamHandlerInfo.statisticsManager.setBweLossExperiment(ConfigManager.getInstance().getBweLossExperiment());
                streamHandlerInfo.statisticsManager.setNackOptimization(ConfigManager.getInstance().getNackOptimization().getParams(roomParameters.bizName, roomParameters.subBiz));
                try {
                    JSONArray jsonArray = JSONObject.parseArray(responseInfo.iceServers);
                    ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
                    // A null server array leaves iceServers empty instead of failing the
                    // subscribe.
                    if(jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            PeerConnection.IceServer iceServer = PeerConnection.IceServer
                                    .builder(object.getString("server"))
                                    .setUsername(object.getString("username"))
                                    .setPassword(object.getString("password"))
                                    .createIceServer();
                            iceServers.add(iceServer);

                            //Log iceServers for debug
                            Log.D("iceServer", object.getString("server") + ":" + object.getString("username"));

                            String serverUrl = object.getString("server");
                            if (serverUrl.contains("turn")){
                                // probe the host part of a turn url; a malformed one is only logged
                                try{
                                    serverUrl = serverUrl.substring(serverUrl.indexOf(":") + 1);
                                    serverUrl.substring(0, serverUrl.indexOf(":"));
                                }
                                catch (StringIndexOutOfBoundsException e) {
                                    Log.D("iceServer", "find turn server failed, " + e.getMessage());
                                }
                            }
                        }
                    }
                    Log.I("AlipayRtcClient", "parseIceServer, " + responseInfo);

                    handler.setICEServers(iceServers);
                    // Cached ICE messages are replayed only after the ICE servers are set and
                    // streamHandlerInfo.streamId holds this reply's stream.
                    processCacheIceMsg(responseInfo.streamId);
                    parseStatisticConfig(streamHandlerInfo.statisticsManager, responseInfo.config);
                    streamHandlerInfo.statisticsManager.startEstablishConnecting();

                    Log.I("AlipayRtcClient", "subscribe start");
                    // Listener events are sent only for feeds that isNormalFeed accepts. Other
                    // feeds are subscribed without any callback.
                    if (isNormalFeed(responseInfo.feedId)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_START, "subscribe start", null);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.E("AlipayRtcClient", "recvSubscribeReply failed, " + e.getMessage());
                    if (isNormalFeed(responseInfo.feedId) && eventListener != null){
                        eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with params parse failed, " + e.getMessage(), null);
                    }

                    // On a parse failure the half-built subscription is unsubscribed, and the
                    // report is sent with signalResult -1.
                    UnsubscribeConfig config = new UnsubscribeConfig();
                    config.feedInfo = feedInfo;
                    unsubscribe(config);

                    if (reportManager != null) {
                        streamHandlerInfo.subscribeReportInfo.signalResult = -1;
                        reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                    }
                }
            }
            else {
                if (isNormalFeed(responseInfo.feedId) && eventListener != null){
                    eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with server error, code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg, null);
                }
                // Unsubscribe-finish listeners run before the entry is removed from the subscriber
                // list.
                streamHandlerInfo.callAllUnsubscribeFinishListener();
                removeSubscribeHandlerInfo(streamHandlerInfo);
                if (reportManager != null) {
                    reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                }
            }
        }

        @Override
        public void recvTransferP2PInfoReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvTransferP2PInfoReply, " + responseInfo);
        }

        @Override
        public void recvUnpublishReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvUnpublishReply, " + responseInfo);

            // All unpublish handling sits inside the listener check. With no listener set, the
            // entry stays in the unpublish list.
            if (eventListener != null) {
                StreamHandlerInfo streamHandlerInfo = findUnpublishStreamHandlerInfoFromStreamId(responseInfo.streamId);
                if (streamHandlerInfo != null) {
                    UnpublishConfig config = new UnpublishConfig();
                    config.videoSource = streamHandlerInfo.publishConfig.videoSource;
                    config.audioSource = streamHandlerInfo.publishConfig.audioSource;
                    if (responseInfo.info.code == 0) {
                        eventListener.onUnpublishEvent(config, PublishEventCode.UNPUBLISH_SUCCESS, "");
                    }
                    else {
                        eventListener.onUnpublishEvent(config, PublishEventCode.UNPUBLISH_FAIL, "unpublish failed with server error, code = " + responseInfo.info.code + ", msg = " + responseInfo.info.msg);
                    }
                    removeUnpublishStreamHandlerInfo(streamHandlerInfo);
                }
                else {
                    Log.E("AlipayRtcClient", "recvUnpublishReply, handlerInfo not found");
                }
            }
        }

        @Override
        public void recvUnsubscribeReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvUnsubscribeReply, " + responseInfo);
            if (responseInfo == null) {
                return;
            }

            FeedInfo feedInfo = null;
            for (StreamHandlerInfo streamHandlerInfo : unsubscribeStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.streamId != null &&  streamHandlerInfo.streamId.equals(responseInfo.streamId)) {
                    feedInfo = streamHandlerInfo.feedInfo;
                    // The loop breaks right after remove, so the iterator is never advanced over
                    // the changed list.
                    unsubscribeStreamHandlerInfos.remove(streamHandlerInfo);
                    break;
                }
            }
            if (feedInfo == null) {
                Log.E("AlipayRtcClient", "recvUnsubscribeReply with error, feedInfo == null, streamId = " + responseInfo.streamId);
            }
        }

        @Override
        public void recvHeartbeatReply(BaseResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvHeartbeatReply, " + responseInfo);
            if (responseInfo.code != 0) {
                // The heartbeat is stopped before leaveRoom, and the error is raised before the
                // room is left. The code -114 is kept in roomReportInfo.lastEventCode.
                handler.removeCallbacks(heartbeatRunnable);
                notifyError(-114, "Room is invalid, code = " + responseInfo.code + ", msg = " + responseInfo.msg);
                leaveRoom();

                if (roomReportInfo != null) {
                    roomReportInfo.lastEventCode = -114;
                }
            }
        }

        @Override
        public void recvQualityStatisticReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvQualityStatisticReply, " + responseInfo);
        }

        @Override
        public void recvTimeStatisticReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvTimeStatisticReply, " + responseInfo);
        }

        @Override
        public void recvInviteReply(BaseResponseInfo responseInfo, String inviteId) {
            Log.I("AlipayRtcClient", "recvInviteReply, " + responseInfo + ", " + inviteId);

            // Replies for invite ids that isInviteTaskIdValid rejects are dropped. Code 4 is
            // passed on failure and 0 on success.
            if (eventListener != null && isInviteTaskIdValid(inviteId)) {
                if (responseInfo.code != 0) {
                    eventListener.onInviteResponse(inviteId, 4, "code = " + responseInfo.code + ", msg = " + responseInfo.msg);
                    removeInviteTimeoutMsg(inviteId); //邀请出错，就收不到回复，这里要移除超时
                }
                else {
                    eventListener.onInviteResponse(inviteId, 0, null);
                    // On success the timeout is kept but marked as answered, because the invitee's
                    // answer still arrives in recvReplyOfInviteNotify.
                    inviteTimerHasResponse(inviteId);
                }
            }
        }

        @Override
        public void recvReplyOfInviteReply(BaseResponseInfo responseInfo, String inviteeId) {
            Log.I("AlipayRtcClient", "recvReplyOfInviteReply, " + responseInfo);
            if (eventListener != null) {
                if (responseInfo.code != 0) {
                    eventListener.onReplyResponse(inviteeId, 4, "code = " + responseInfo.code + ", msg = " + responseInfo.msg);
                }
                else {
                    eventListener.onReplyResponse(inviteeId, 0, null);
                }
            }
            // The reply timeout is removed whether or not a listener is set.
            removeReplyTimeoutMsg(inviteeId);
        }

        @Override
        public void recvParticipantsInfoNotify(List<ParticipantInfo> participantInfos) {
            Log.I("AlipayRtcClient", "recvParticipantsInfoNotify infos=" + participantInfos);


            List<ParticipantInfo> infos = new ArrayList<>();
            // Every participant is stored. userType 0 is auto-subscribed and reported to the
            // listener, userType 101 goes through autoSubscribeForSpecialUsers, and any other type
            // is only stored.
            for (ParticipantInfo info : participantInfos) {
                addParticipantInfo(info);
                Log.I("AlipayRtcClient", "info.userType = " + info.userType);
                if (info.userType == 0) {
                    autoSubscribe(info.feedList);
                    infos.add(info);
                }
                else if(info.userType == 101){
                    autoSubscribeForSpecialUsers(info.feedList);
                }

                if (roomReportInfo != null) {
                    // info.feedList must be non-null here. Each feed's arrival time is recorded in
                    // milliseconds since the room began.
                    for (FeedInfo feedInfo : info.feedList) {
                        roomReportInfo.recvFeedsTimestamp.put(feedInfo.feedId, (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp));
                    }
                }
            }
            if (eventListener != null) {
                // Called even when no participant has userType 0, with an empty list.
                eventListener.onParticipantsEnter(infos);
            }
        }

        @Override
        public void recvNewParticipantNotify(String uid, int userType) {
            Log.I("AlipayRtcClient", "recvNewParticipantNotify, " + uid);
            ParticipantInfo info = new ParticipantInfo();
            info.uid = uid;
            info.userType = userType;
            addParticipantInfo(info);

            if (userType == 0 && eventListener != null) {
                List<ParticipantInfo> infos = new ArrayList<>();
                infos.add(info);
                eventListener.onParticipantsEnter(infos);
            }
        }

        @Override
        public void recvNewPublisherNotify(FeedInfo feedInfo) {
            Log.I("AlipayRtcClient", "recvNewPublisherNotify, " + feedInfo);

            if (roomReportInfo != null) {
                roomReportInfo.recvFeedsTimestamp.put(feedInfo.feedId, (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp));
            }

            // The feed is stored before autoSubscribe, so getFeedInfoFromFeedId can find it when
            // the subscribe reply arrives.
            addFeedInfo(feedInfo);

            if (feedInfo.userType == 0) {
                List<FeedInfo> feedInfos = new ArrayList<>();
                feedInfos.add(feedInfo);
                autoSubscribe(feedInfos);

                if (eventListener != null) {
                    eventListener.onPublishNotify(feedInfo);
                }
            }
            else if(feedInfo.userType == 101){
                List<FeedInfo> feedInfos = new ArrayList<>();
                feedInfos.add(feedInfo);
                autoSubscribeForSpecialUsers(feedInfos);
            }
        }

        @Override
        public void recvP2PInfoNotify(P2PInfo streamInfo) {
            Log.I("AlipayRtcClient", "recvP2PInfoNotify, " + streamInfo);
            boolean isProcessed = false;

            // Subscribe streams are checked before publish streams. A message is handled at most
            // once.
            StreamHandlerInfo subscribeStreamHandlerInfo = findSubscribeStreamInfoForStreamId(streamInfo.streamId);
            if (subscribeStreamHandlerInfo != null) {
                Log.D("AlipayRtcClient", "recvP2PInfoNotify:is sub");
                parseIceMsg(streamInfo);
                isProcessed = true;
            }

            if (!isProcessed) {
                StreamHandlerInfo publishStreamHandlerInfo = findPublishStreamHandlerInfoFromStreamId(streamInfo.streamId);
                if (publishStreamHandlerInfo != null) {
                    Log.D("AlipayRtcClient", "recvP2PInfoNotify:is pub");
                    parseIceMsg(streamInfo);
                    isProcessed = true;
                }
            }
            Log.D("AlipayRtcClient", "recvP2PInfoNotify:isProcessed = " + isProcessed);

            if (!isProcessed) {
                // no stream known yet: cache the message until the stream is set up
                synchronized (iceMsgQueue) {
                    if (!iceMsgQueue.containsKey(streamInfo.streamId)) {
                        iceMsgQueue.put(streamInfo.streamId, new HashSet<P2PInfo>());
                    }
                    // A HashSet, so cached messages for one stream are not kept in arrival order.
                    iceMsgQueue.get(streamInfo.streamId).add(streamInfo);
                }
            }
        }

        @Override
        public void recvCancelPublisherNotify(FeedInfo feedInfo) {
            Log.I("AlipayRtcClient", "recvCancelPublisherNotify, " + feedInfo);
            if (feedInfo == null || feedInfo.feedId == null) {
                return;
            }

            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(feedInfo.feedId);
            // streamHandlerInfo is null when this feed was never subscribed, and it is passed on
            // as it is.
            releaseResource(streamHandlerInfo);
            removeFeedInfo(feedInfo);

            if (feedInfo.userType == 0 && eventListener != null) {
                eventListener.onUnpublishNotify(feedInfo);
            }
        }

        @Override
        public void recvNewSubscriberNotify(String subscribeUid, int userType, FeedInfo subscribeFeedInfo) {
            Log.I("AlipayRtcClient", "recvNewSubscriberNotify, subscribe = " + subscribeUid + ", userType = " + userType + ", publisher = " + subscribeFeedInfo);

            // Only userType 0 subscribers of a publisher that isNormalUser accepts reach the
            // listener.
            if (userType == 0) {
                if (subscribeFeedInfo != null
                        && subscribeFeedInfo.uid != null
                        && isNormalUser(subscribeFeedInfo.uid)
                        && eventListener != null) {
                    eventListener.onSubscribeNotify(subscribeFeedInfo, subscribeUid);
                }
            }
        }

        @Override
        public void recvLeaveRoomParticipantNotify(String participantUid, int exitType, int userType) {
            Log.I("AlipayRtcClient", "recvLeaveRoomParticipantNotify, " + participantUid + ", exitType = " + exitType + ", userType = " + userType);

            removeParticipantInfo(participantUid);

            if (userType == 0 && eventListener != null) {
                List<ParticipantLeaveInfo> infos = new ArrayList<>();
                ParticipantLeaveInfo info = new ParticipantLeaveInfo();
                info.uid = participantUid;
                info.exitType = exitType;
                infos.add(info);
                eventListener.onParticipantsLeave(infos);
            }
        }

        @Override
        public void recvCancelSubscribeNotify(String unsubscribeUid, int userType, FeedInfo unsubscribePublisher) {
            Log.I("AlipayRtcClient", "recvCancelSubscribeNotify, subscriber = " + unsubscribeUid + ", userType = " + userType + ", publisher = " + unsubscribePublisher);

            if (userType == 0
                    && unsubscribePublisher != null
                    && unsubscribePublisher.uid != null
                    && isNormalUser(unsubscribePublisher.uid)
                    && eventListener != null) {
                eventListener.onUnsubscribeNotify(unsubscribePublisher, unsubscribeUid);
            }
        }

        @Override
        public void recvReplyOfInviteNotify(ReplyOfInviteNotifyInfo notifyInfo) {
            Log.I("AlipayRtcClient", "recvReplyOfInviteNotify, " + notifyInfo);
            if (notifyInfo == null) {
                return;
            }

            boolean isInviterSelf = false;
            // Only invites this client sent, and whose timeout is still pending, are matched. The
            // listener is called after the lock is released.
            synchronized (inviteTimer) {
                for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(notifyInfo.inviteTaskId)) {
                        isInviterSelf = true;
                        break;
                    }
                }
            }

            if (isInviterSelf) {
                if (eventListener != null) {
                    ReplyOfInviteInfo replyInfo = new ReplyOfInviteInfo();
                    replyInfo.inviteeUid = notifyInfo.invitee;
                    replyInfo.reply = notifyInfo.reply;
                    replyInfo.roomId = notifyInfo.roomId;
                    replyInfo.inviteId = notifyInfo.inviteTaskId;
                    replyInfo.enableAudio = notifyInfo.audioEnable;
                    replyInfo.enableVideo = notifyInfo.videoEnable;
                    eventListener.onInviteReply(replyInfo);
                    // Both callbacks receive the same ReplyOfInviteInfo object.
                    eventListener.onReplyOfInviteNotiry(replyInfo);
                }
                removeInviteTimeoutMsg(notifyInfo.inviteTaskId);
            }
        }

        @Override
        public void recvInviteNotify(InviteNotifyInfo notifyInfo) {
            Log.I("AlipayRtcClient", "recvInviteNotify, " + notifyInfo);
            if (eventListener != null && notifyInfo != null) {
                InviteInfo inviteInfo = new InviteInfo();
                inviteInfo.roomId = notifyInfo.roomId;
                inviteInfo.rtoken = notifyInfo.rtoken;
                inviteInfo.inviterUid = notifyInfo.inviterUid;
                inviteInfo.extraInfo = notifyInfo.extraInfo;
                eventListener.onInviteNotify(inviteInfo);
            }
        }

        @Override
        public void recvMsgSendReply(BaseResponseInfo responseInfo, long messageId) {
            Log.I("AlipayRtcClient", "recvMsgSendReply, " + responseInfo + ", msgid = " + messageId);

            if (eventListener != null) {
                eventListener.onMsgSend(responseInfo.code, responseInfo.msg, messageId);
            }
        }

        @Override
        public void recvMsgNotify(Msg4Receive msgReceived) {
            Log.I("AlipayRtcClient", "recvMsgNotify, " + msgReceived);
            if (eventListener != null) {
                eventListener.onMsgReceive(msgReceived);
            }
        }

        @Override
        public void recvRecordFinishNotify(String recordId) {
            Log.I("AlipayRtcClient", "recvRecordFinishNotify, " + recordId);
            if (eventListener != null) {
                eventListener.onRecordFinished(recordId);
            }
        }

        @Override
        public void recvEventReoprtReply(EventReportResp responseInfo) {
            Log.I("AlipayRtcClient", "recvEventReoprtReply reply="+responseInfo);
        }
        @Override
        public void recvUserEventReportNotify(UserEventReportNotifyInfo notifyInfo) {
            Log.I("AlipayRtcClient", "recvUserEventReportNotify notifyInfo="+notifyInfo);
            // notifyInfo.sessionId must be non-null. Events from any session other than the
            // current one are dropped.
            if(!notifyInfo.sessionId.equals(currentSessionId)){
                Log.I("AlipayRtcClient", "!responseInfo.sessionId.equals(currentSessionId)");
                return;
            }

            if(remoteUserEventListener!=null){
                JSONObject jsonParam  = null;
                // jsonParam stays null when there is no extra data or it fails to parse. The event
                // is still delivered.
                try{
                    if (notifyInfo.eventExtra != null)
                        jsonParam = JSON.parseObject(notifyInfo.eventExtra);
                }
                catch(Exception e){
                    Log.E("AlipayRtcClient", "recvUserEventReportNotify:parseObject failed:"+e.getMessage());
                }
                // Exceptions from the listener are caught so they do not propagate out of this
                // receiver.
                try{
                    remoteUserEventListener.onEvent(notifyInfo.eventType, notifyInfo.eventDesc, jsonParam);
                }
                catch(Exception e){
                    Log.W("AlipayRtcClient", "remoteUserEventListener.onEvent:"+e.getMessage());
                }

            }
        }

        @Override
        public void recvDeviceRegisterReply(DeviceRegisterResp resp) {
            Log.I("AlipayRtcClient", "recvDeviceRegisterReply, " + resp);

            if (resp.code == 0) {
                deviceToken = resp.token;
                deviceHeartbeatInterval = resp.heartbeatInterval;
                // Any pending device heartbeat is removed before posting, so only one heartbeat
                // loop runs.
                handler.removeCallbacks(deviceHeartbeatRunnable);
                handler.post(deviceHeartbeatRunnable);

                // A successful registration always continues with creating a room.
                CreateRoomParams params = new CreateRoomParams();
                params.signature = sign;
                params.subBiz = subBiz;
                params.bizName = bizName;
                params.uid = uid;
                createRoom(params);
            }
            else {
                // A failed registration is retried every 5000 ms for as long as it keeps failing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceRegisterReq req = new DeviceRegisterReq();
                        req.bizName = bizName;
                        req.subBiz = subBiz;
                        req.sign = sign;
                        req.uid = uid;
                        doRegister(req);
                    }
                }, 5000);
            }
        }

        @Override
        public void recvDeviceHeartbeatReply(DeviceHeartbeatResp resp) {
            Log.I("AlipayRtcClient", "recvDeviceHeartbeatReply, " + resp);
            // A failed device heartbeat triggers an immediate re-register. If that succeeds,
            // recvDeviceRegisterReply creates a room again.
            if (resp.code != 0){
                //register again
                DeviceRegisterReq req = new DeviceRegisterReq();
                req.bizName = bizName;
                req.subBiz = subBiz;
                req.sign = sign;
                req.uid = uid;
                doRegister(req);
            }
        }

        @Override
        public void recvOnlineDevices(OnlineDevicesResp resp) {
            Log.I("AlipayRtcClient", "recvOnlineDevices, " + resp);
            if (eventListener != null) {
                eventListener.onCurrentOnlineUsers(resp.devices);
            }

        }

        @Override
        public void recvRoomCode(RoomCodeResp resp) {
            Log.I("AlipayRtcClient", "recvRoomCode, " + resp);
            // With no listener set, the room code is neither delivered nor refreshed.
            if (eventListener != null) {
                if (resp.code == 0) {
                    eventListener.onRoomCode(resp.roomCode);
                    //start timer to update room code
                    handler.removeCallbacks(getRoomCodeRunnable);
                    // expired is in seconds, and the code is refreshed 5 s before it runs out. For
                    // example, expired = 60 gives a refresh after (60 - 5) * 1000 = 55000 ms. A
                    // value of 5 or less schedules no refresh.
                    if (resp.expired > 5) {
                        handler.postDelayed(getRoomCodeRunnable, (resp.expired - 5)*1000);
                    }
                    else {
                        Log.E("AlipayRtcClient", "roomCode invalid time too short, < 5s");
                    }
                }
                else {
                    Log.E("AlipayRtcClient", "get roomCode failed, code "+resp.code + ", msg = " + resp.msg);
                }
            }

        }
        @Override
        public void recvRoomInfo(RoomInfoResp resp) {
            Log.I("AlipayRtcClient", "recvRoomInfo, " + resp);
            // A successful lookup joins the room with the roomId and rtoken it returned, using
            // this client's credentials.
            if (resp.code == 0) {
                JoinRoomParams params = new JoinRoomParams();
                params.bizName = bizName;
                params.subBiz = subBiz;
                params.roomId = resp.roomId;
                params.rtoken = resp.rtoken;
                params.uid = uid;
                params.signature = sign;
                joinRoom(params);
            }
            else {
                notifyError(-116, "recvRoomInfo failed, code = " + resp.code + ", msg = " + resp.msg);
            }
        }
    };

}
