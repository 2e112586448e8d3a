package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.webrtc.PeerConnectionFactory;

/**
 * Entry point for room signalling. Timeouts, statistics reports and heartbeats all run on the
 * single "alipay_rtc_client_thread" looper, while the public methods run on the caller's thread.
 */
public class AlipayRtcClient {
    private boolean isOnTheWayRoom = false;
    private HandlerThread handlerThread;
    private HandlerWrapper handler;
    private ARTVCViewHandler artvcViewHandler;
    private SignalSender signalSender;
    private boolean autoPublish = true;
    private boolean autoSubscribe = true;
    private int deviceHeartbeatInterval;
    private int heartbeatInterval;
    private AppRTCAudioManager audioManager = null;
    private Handler taskHandler;
    private String bizName;
    private String subBiz;
    private String uid;
    private String sign;
    private CpuMonitor cpuMonitor;

    /**
     * Each of these stream lists is guarded by synchronizing on the list itself, as leaveRoom
     * does. Code that touches a list from another thread must take the same lock.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<>();
    StreamHandlerInfo cameraPreviewHandlerInfo = null;

    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;

    private RemoteUserEventListener remoteUserEventListener = null;
    private RoomParameters roomParameters = new RoomParameters();

    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;

    private String deviceToken;

    /**
     * Volatile because the heartbeat runnable reads it on the handler thread while callers'
     * threads read it when building requests.
     */
    private volatile String currentSessionId;
    private boolean needRoomCode = false;

    private boolean photoStatePermissionRequestSuspended = false;

    /**
     * A snapshot of one invite, carried as the payload of its timeout message. The timeout handler
     * can then report which invite expired even if the room or invitee has changed since.
     */
    private class InviteTimeoutParams {
        public String roomId;
        public String invitee;
        public boolean videoEnable;
        public boolean audioEnable;
        public String inviteTaskId;
        public boolean hasResponse = false;
    }

    public AlipayRtcClient(SignalSender signalSender, AppRTCAudioManager audioManager) {
        Log.I("AlipayRtcClient", "AlipayRtcClient");
        this.signalSender = signalSender;
        this.signalSender.setSignalReceiver(signalReceiver);

        this.audioManager = audioManager;

        // Lets other components report through ListenerManager under this interface's name.
        // Everything ends in this instance's reportEventToServer, which drops events while not in
        // a room.
        ReportEventToServerListener reportEventToServerListener = new ReportEventToServerListener() {
            @Override
            public void reportEventToServer(int eventCode, String eventDesc) {
                AlipayRtcClient.this.reportEventToServer(eventCode, eventDesc);
            }

            @Override
            public void reportEventToServer(int eventCode, String eventDesc, Map extra) {
                AlipayRtcClient.this.reportEventToServer(eventCode, eventDesc, extra);
            }

            @Override
            public void reportEventToServer(int eventCode, String eventDesc, String extra) {
                AlipayRtcClient.this.reportEventToServer(eventCode, eventDesc, extra);
            }
        };
        ListenerManager.registListenerByName(ReportEventToServerListener.class.getName(), reportEventToServerListener);

        handlerThread = new HandlerThread("alipay_rtc_client_thread");
        handlerThread.start();
        // handler and taskHandler share the same looper. Delayed runnables and timeout messages
        // therefore never run concurrently with each other.
        handler = new HandlerWrapper(new Handler(this.handlerThread.getLooper()), null);
        handler.setHandlerName("alipay_rtc_client_thread");
        taskHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.I("AlipayRtcClient", "handleMessage msg=" + msg.what);
                switch (msg.what) {
                    // Codes 1024 and 1025 fall outside 0..665, so only this switch handles them.
                    // Code 1026 is also routed to onTimeout here, because the range check below
                    // does not cover it.
                    case 1024:
                        AlipayRtcClient.this.sendCallTimeCostInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case 1025:
                        AlipayRtcClient.this.sendCallQualityStatsticsInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case 1026:
                        AlipayRtcClient.this.onTimeout(msg.what, msg.obj);
                        break;
                }
                // message codes 0..665 are timeout messages
                if (msg.what >= 0 && msg.what <= 665) {
                    AlipayRtcClient.this.onTimeout(msg.what, msg.obj);
                }
            }
        };

        artvcViewHandler = new ARTVCViewHandler();

        this.initPeerconnectionParams();
        this.createPeerConnectionFactory();
    }

    public void clean() {
        if (signalSender != null) {
            signalSender.close();
        }

        this.clearAllTimeoutActions();
    }

    public void setRemoteUserEventListener(RemoteUserEventListener listener) {
        Log.I("AlipayRtcClient", "setRemoteUserEventListener listener=" + listener);
        this.remoteUserEventListener = listener;
    }

    public void updateMonitor(AppRTCAudioManager appRTCAudioManager, CpuMonitor cpuMonitor) {
        Log.I("AlipayRtcClient", "updateMonitor");
        audioManager = appRTCAudioManager;
        this.cpuMonitor = cpuMonitor;
    }

    public void updateSignalSender(SignalSender signalSender) {
        Log.I("AlipayRtcClient", "updateSignalSender");
        this.signalSender = signalSender;
        if (this.signalSender != null) {
            this.signalSender.setSignalReceiver(this.signalReceiver);
        }
    }

    public void setReportManager(ReportManager reportManager) {
        Log.I("AlipayRtcClient", "setReportManager");
        this.reportManager = reportManager;
    }

    public void setEventListener(AlipayRtcClientEventListener eventListener) {
        Log.I("AlipayRtcClient", "setEventListener");
        this.eventListener = eventListener;
    }

    public void setEventExtendListener(AlipayRtcClientEventExtendListener eventExtendListener) {
        Log.I("AlipayRtcClient", "setEventExtendListener");
        this.eventExtendListener = eventExtendListener;
    }

    /**
     * Only stores the flags; they take effect wherever isAutoPublish and isAutoSubscribe are read.
     */
    public void setAutoPubSub(boolean autoPublish, boolean autoSubscribe) {
        Log.I("AlipayRtcClient", "setAutoPubSub");
        this.autoPublish = autoPublish;
        this.autoSubscribe = autoSubscribe;
    }

    public boolean isAutoPublish() {
        Log.I("AlipayRtcClient", "isAutoPublish " + this.autoPublish);
        return this.autoPublish;
    }

    public boolean isAutoSubscribe() {
        Log.I("AlipayRtcClient", "isAutoSubscribe " + this.autoSubscribe);
        return this.autoSubscribe;
    }

    public void reportEventToServer(int eventCode, String eventDesc) {
        this.reportEventToServer(eventCode, eventDesc, "");
    }

    /**
     * A null map is sent as an empty extra string. Any other map is serialized to JSON with
     * fastjson.
     */
    public void reportEventToServer(int eventCode, String eventDesc, Map extra) {
        String extraStr = "";
        if (null != extra) {
            extraStr =  JSON.toJSONString(extra);
        }

        this.reportEventToServer(eventCode, eventDesc, extraStr);
    }

    /**
     * Events are dropped, not queued, while not in a room. A null description or extra is
     * normalized to "" before sending.
     */
    public void reportEventToServer(int eventCode, String eventDesc, String extra) {
        Log.I("AlipayRtcClient", "reportEventToServer: eventType=" + eventCode +  " msg=" + eventDesc + " isCreateOrJoin=" + isInRoom() + " extra=" + extra);
        if (!this.isInRoom()) {
            return;
        }

        if (eventDesc == null){
            eventDesc = "";
        }

        if (null == extra) {
            extra = "";
        }

        EventReportReqInfo eventReportReqInfo = new EventReportReqInfo();
        eventReportReqInfo.eventType = eventCode;
        eventReportReqInfo.eventDesc = eventDesc;
        eventReportReqInfo.eventExtra = extra;
        eventReportReqInfo.sessionId = this.currentSessionId;
        eventReportReqInfo.clientTime = System.currentTimeMillis();
        signalSender.eventReport(eventReportReqInfo);
    }

    public void createRoom(CreateRoomParams params) {
        Log.I("AlipayRtcClient", "createRoom");
        // Rejected with -115 while already in a room; the caller must leaveRoom first.
        if (isInRoom()) {
            this.notifyError(-115, "is in room now, please leave room and try again!");
            return;
        }

        isOnTheWayRoom = true;
        // Drops timeouts left from a previous attempt before a new room timeout is armed at the
        // end of this method.
        clearAllTimeoutActions();
        if (params != null) {
            CreateRoomReqInfo roomReqInfo = new CreateRoomReqInfo();
            roomReqInfo.uid = params.uid;
            roomReqInfo.bizName = params.bizName;
            roomReqInfo.subBiz = params.subBiz;
            roomReqInfo.signature = params.signature;
            roomReqInfo.extra = params.extraInfo;
            roomReqInfo.roomType = params.type;
            roomReqInfo.appId = params.appid;
            roomReqInfo.workspaceId = params.worksapceId;
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;

            // Field trials are set before the signalling request, so they are in place before any
            // peer connection for this room is built.
            PeerConnectionFactory.initializeFieldTrials(this.getFieldTrials());

            this.signalSender.createRoom(roomReqInfo);

            // Reset on every attempt so a suspension from an earlier room does not carry over.
            photoStatePermissionRequestSuspended = false;
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                // From API 23, READ_PHONE_STATE can be requested at runtime. Below that,
                // permissions are fixed at install time, so a missing one can only be reported as
                // -106.
                if (Build.VERSION.SDK_INT >= 23) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                } else {
                    this.notifyError(-106, "no READ_PHONE_STATE permission");
                }
            }

            roomReportInfo = new RoomReportInfo();
            roomReportInfo.bizName = params.bizName;
            roomReportInfo.subBiz = params.subBiz;
            roomReportInfo.uid = params.uid;
            roomReportInfo.roomType = params.type;
            // The creator path records role 0; joinRoom records role 1.
            roomReportInfo.roomRole = 0;
            roomReportInfo.roomEngine = 0;
            roomReportInfo.beginTimestamp = System.currentTimeMillis();

            // Armed last, after the request has gone out and the report info exists.
            this.sendRoomTimeoutMsg(params.timeout);
        } else {
            this.notifyError(-115, "params invalid, params = null!");
        }
    }

    public void joinRoom(JoinRoomParams params) {
        Log.I("AlipayRtcClient", "joinRoom");
        // Same rule as createRoom, but the error code is -116.
        if (isInRoom()) {
            this.notifyError(-116, "is in room now, please leave room and try again!");
            return;
        }

        isOnTheWayRoom = true;
        clearAllTimeoutActions();
        if (params != null) {
            JoinRoomReqInfo roomReqInfo = new JoinRoomReqInfo();
            roomReqInfo.uid = params.uid;
            roomReqInfo.bizName = params.bizName;
            roomReqInfo.subBiz = params.subBiz;
            roomReqInfo.roomId = params.roomId;
            roomReqInfo.rtoken = params.rtoken;
            roomReqInfo.signature = params.signature;
            roomReqInfo.extraInfo = params.extraInfo;
            roomReqInfo.envType = params.envType;
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;
            // Only the join path records roomId and token. getRoomCodeRunnable reads
            // roomParameters.roomId, so after createRoom it holds whatever was stored before.
            roomParameters.roomId = params.roomId;
            roomParameters.token = params.rtoken;

            PeerConnectionFactory.initializeFieldTrials(this.getFieldTrials());

            roomReqInfo.appId = params.appid;
            roomReqInfo.workspaceId = params.worksapceId;
            this.signalSender.joinRoom(roomReqInfo);

            roomReportInfo = new RoomReportInfo();
            roomReportInfo.bizName = params.bizName;
            roomReportInfo.subBiz = params.subBiz;
            roomReportInfo.uid = params.uid;
            roomReportInfo.roomId = params.roomId;
            roomReportInfo.roomType = 2;
            roomReportInfo.roomRole = 1;
            roomReportInfo.roomEngine = params.envType;
            roomReportInfo.beginTimestamp = System.currentTimeMillis();

            photoStatePermissionRequestSuspended = false;
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                } else {
                    this.notifyError(-106, "no READ_PHONE_STATE permission");
                }
            }

            this.sendRoomTimeoutMsg(params.timeout);
        } else {
            this.notifyError(-116, "params invalid, params = null!");
        }
    }

    public String invite(InviteParams params) {
        Log.I("AlipayRtcClient", "invite");
        // The task id comes from a fresh request object. Every call, including rejected ones,
        // therefore returns an id that matches the one passed to onInviteResponse.
        InviteReqInfo reqInfo = new InviteReqInfo();
        String inviteTaskId = reqInfo.inviteTaskId;

        // Response codes used here: 1 for null params, 3 while an invite to this uid is still
        // pending, 2 when not in a room.
        if (null == params) {
            Log.E("AlipayRtcClient", "invite with param == null");
            if (this.eventListener != null) {
                this.eventListener.onInviteResponse(inviteTaskId, 1, "param == null");
            }
            return inviteTaskId;
        }

        if (!this.isInviteValid(params.inviteeUid)) {
            if (this.eventListener != null) {
                this.eventListener.onInviteResponse(inviteTaskId, 3, "inviting is running, please wait");
                return inviteTaskId;
            }
        }

        if (!this.isInRoom()) {
            if (this.eventListener != null) {
                this.eventListener.onInviteResponse(inviteTaskId, 2, "please create room first!");
                return inviteTaskId;
            }
        }

        reqInfo.inviteeUid = params.inviteeUid;
        reqInfo.extraInfo = params.extraInfo;
        reqInfo.sessionId = this.currentSessionId;
        reqInfo.channelType = params.channelType;
        reqInfo.audioEnable = params.audioEnable;
        reqInfo.videoEnable = params.videoEnable;

        InviteTimeoutParams timeoutParams = new InviteTimeoutParams();
        timeoutParams.roomId =  roomParameters.roomId;
        timeoutParams.invitee = params.inviteeUid;
        timeoutParams.videoEnable = params.videoEnable;
        timeoutParams.audioEnable = params.audioEnable;
        timeoutParams.inviteTaskId = reqInfo.inviteTaskId;
        // The timeout is armed before the invite is sent, so it is already pending when any reply
        // can arrive.
        this.sendInviteTimeoutMsg(params.timeout, timeoutParams);

        signalSender.invite(reqInfo);
        return inviteTaskId;
    }

    public void replyInvite(ReplyOfInviteParam param) {
        Log.I("AlipayRtcClient", "replyInvite");
        if (param != null) {
            // A reply that isReplyValid rejects for this task id is reported with code 3 and never
            // sent.
            if (!this.isReplyValid(param.inviteTaskId)) {
                Log.E("AlipayRtcClient", "replyInvite repetition！");
                if (this.eventListener != null) {
                    this.eventListener.onReplyResponse(param.inviteTaskId, 3, "this inviteTaskId is still running, please try later!");
                }
                return;
            }

            ReplyOfInviteReqInfo reqInfo = new ReplyOfInviteReqInfo();
            reqInfo.inviterUid = param.inviterUid;
            reqInfo.reply = param.reply;
            reqInfo.roomId = param.roomId;
            reqInfo.bizName = param.bizName;
            reqInfo.subBiz = param.subBiz;
            reqInfo.uid = param.uid;
            reqInfo.extra = param.bizExtendInfo;
            reqInfo.appId = param.appid;
            reqInfo.workspaceId = param.workspaceId;
            reqInfo.inviteTaskId = param.inviteTaskId;
            reqInfo.audioEnable = param.enableAudio;
            reqInfo.videoEnable = param.enableVideo;
            this.signalSender.replayOfInvite(reqInfo);

            // The reply timeout is keyed by the caller's inviteTaskId, not by a generated one.
            this.sendReplyTimeoutMsg(param.timeout, param.inviteTaskId);
        } else {
            Log.E("AlipayRtcClient", "replyInvite failed, params = null");
            if (this.eventListener != null) {
                // There is no task id to report when param is null, so the callback receives null
                // with code 1.
                this.eventListener.onReplyResponse(null, 1, "params invalid, params = null!");
            }
        }
    }

    /**
     * Leaves only if at least one stream is published or subscribed. The event code is recorded
     * first so the leave report carries it. Relies on roomReportInfo having been created by
     * createRoom or joinRoom.
     */
    public void leaveRoomWithInterupt(int eventCode){
        Log.I("AlipayRtcClient", "leaveRoomWithInterupt, subscriberStreamHandlerInfos.size() = " + subscriberStreamHandlerInfos.size() + ", publishStreamHandlerInfos.size() = " + publishStreamHandlerInfos.size());
        if (subscriberStreamHandlerInfos.size() > 0 || publishStreamHandlerInfos.size() > 0) {
            roomReportInfo.lastEventCode = eventCode;
            leaveRoom();
        }
    }

    public void leaveRoom() {
        Log.I("AlipayRtcClient", "leaveRoom");
        // The leave request, the heartbeat stop and onLeaveRoom happen only while in a room. The
        // local cleanup below always runs, so calling this outside a room still releases streams
        // and timeouts.
        if (isInRoom()) {
            LeaveRoomReqInfo reqInfo = new LeaveRoomReqInfo();
            reqInfo.sessionId = this.currentSessionId;
            this.signalSender.leaveRoom(reqInfo);

            this.handler.removeCallbacks(this.heartbeatRunnable);

            if (this.eventListener != null) {
                this.eventListener.onLeaveRoom(0);
            }
        }

        isOnTheWayRoom = false;
        setInRoom(false);

        synchronized (subscriberStreamHandlerInfos) {
            for (StreamHandlerInfo info : this.subscriberStreamHandlerInfos) {
                if (info != null) {
                    // Marks the close as normal (0) before releasing, so the subscribe report does
                    // not record an error close.
                    if (info.subscribeReportInfo != null) {
                        info.subscribeReportInfo.pcClosedCode = 0;
                    }
                }
                this.releaseResource(info);
            }
            this.subscriberStreamHandlerInfos.clear();
        }

        synchronized (unsubscribeStreamHandlerInfos) {
            // Pending unsubscribe entries are only forgotten, not released.
            this.unsubscribeStreamHandlerInfos.clear();
        }

        synchronized (publishStreamHandlerInfos) {
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos start");
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null) {
                    // Same normal-close marking as for subscribers.
                    if (info.publishReportInfo != null) {
                        info.publishReportInfo.pcClosedCode = 0;
                    }
                }
                this.releaseResource(info);
                Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos releaseResource");
            }
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos.clear()");
            this.publishStreamHandlerInfos.clear();
        }
        synchronized (unpublishStreamHandlerInfos) {
            this.unpublishStreamHandlerInfos.clear();
        }
        // The camera preview is released even when no stream was published.
        this.releaseResource(cameraPreviewHandlerInfo);
        cameraPreviewHandlerInfo = null;
        this.clearAllTimeoutActions();
    }

    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops by itself once the room is left. leaveRoom also removes any pending
            // post.
            if(!isInRoom()){
                Log.W("AlipayRtcClient", "不在房间，不发送心跳");
                return;
            }

            HeartbeatReqInfo heartbeatReqInfo = new HeartbeatReqInfo();
            heartbeatReqInfo.sessionId = currentSessionId;

            signalSender.heartbeat(heartbeatReqInfo);
            // Reschedules itself every heartbeatInterval milliseconds; the value is passed to
            // postDelayed unscaled.
            handler.postDelayed(heartbeatRunnable, heartbeatInterval);
        }
    };

    public void doRegister(DeviceRegisterReq deviceRegisterReq) {
        Log.I("AlipayRtcClient", "doRegister");
        if (deviceRegisterReq == null) {
            Log.E("AlipayRtcClient", "doRegister failed, with params == null!");
        } else {

            // The credentials stored here are reused by joinCode, the device heartbeat and the
            // room-code request. The device token they send is not set by this method.
            needRoomCode = true;
            bizName = deviceRegisterReq.bizName;
            subBiz = deviceRegisterReq.subBiz;
            uid = deviceRegisterReq.uid;
            sign = deviceRegisterReq.sign;
            signalSender.deviceRegister(deviceRegisterReq);
        }
    }

    public void joinCode(String roomCode) {
        Log.I("AlipayRtcClient", "joinCode");
        // A null room code is ignored without any callback.
        if (roomCode != null) {
            RoomInfoReq roomInfoReq = new RoomInfoReq();
            roomInfoReq.bizName = bizName;
            roomInfoReq.subBiz = subBiz;
            roomInfoReq.roomCode = roomCode;
            roomInfoReq.token = deviceToken;
            roomInfoReq.uid = uid;

            signalSender.getRoomInfo(roomInfoReq);
        }
    }

    private Runnable deviceHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceHeartbeatReq deviceHeartbeatReq = new DeviceHeartbeatReq();
            deviceHeartbeatReq.bizName = bizName;
            deviceHeartbeatReq.subBiz = subBiz;
            deviceHeartbeatReq.token = deviceToken;
            deviceHeartbeatReq.uid = uid;
            signalSender.deviceHeartbeat(deviceHeartbeatReq);

            OnlineDevicesReq onlineDevicesReq = new OnlineDevicesReq();
            onlineDevicesReq.bizName = bizName;
            onlineDevicesReq.subBiz = subBiz;
            onlineDevicesReq.token = deviceToken;
            onlineDevicesReq.uid = uid;
            signalSender.getOnlineDevices(onlineDevicesReq);

            // deviceHeartbeatInterval is in seconds, so 30 schedules the next round after 30000
            // ms. Each round sends both a heartbeat and an online-devices query.
            handler.postDelayed(deviceHeartbeatRunnable, deviceHeartbeatInterval * 1000);
        }
    };

    private Runnable getRoomCodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per post and does not reschedule itself.
            RoomCodeReq roomCodeReq = new RoomCodeReq();
            roomCodeReq.roomId = roomParameters.roomId;
            roomCodeReq.bizName = bizName;
            roomCodeReq.subBiz = subBiz;
            roomCodeReq.token = deviceToken;
            roomCodeReq.uid = uid;

            signalSender.getRoomCode(roomCodeReq);
        }
    };

    private Runnable disconnected = new Runnable() {
        @Override
        public void run() {
        }
    };

}
