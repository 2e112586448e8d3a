/*
 * Runs one real-time call session on the client. Room, publish, subscribe, invite, message and
 * device-register calls become requests on a SignalSender, and the server's replies and
 * notifications come back through the anonymous SignalReceiver. Each local or remote stream is a
 * StreamHandlerInfo holding its PeerConnectionHandler, view, ids, report records and statistics
 * manager. These entries move between the publish, unpublish, subscribe and unsubscribe lists as
 * requests and replies progress. After a publish or subscribe reply sets a stream id, SDP and
 * candidates flow through PeerConnectionEvents and parseIceMsg, and messages that arrive early are
 * cached per stream id. Timeouts, heartbeats and statistics reports run on one HandlerThread, and
 * heartbeats and event reports are sent only after a successful create or join reply has set the
 * in-room flag.
 */
package com.alipay.mobile.artvc.client;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.BBRBweImport;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.ICEExperiment;
import com.alipay.mobile.artvc.config.JitterOptimization;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.ErrorCode;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventType;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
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
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.APStatsReport;
import com.alipay.mobile.artvc.statistic.QualityReport;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfo;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import com.alipay.mobile.artvc.utils.InfoManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.IceCandidate;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpParameters;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.WebRtcAudioRecord;

/**
 * Client side of a room session. The signal replies and notifications below drive the room,
 * publish, subscribe, invite and device-register state kept in these fields.
 * <p>
 * Entry point for room signalling. Timeouts, statistics reports and heartbeats all run on the
 * single "alipay_rtc_client_thread" looper, while the public methods run on the caller's thread.
 * <p>
 * Client facade for one call session. It tracks published, subscribed and unsubscribing streams in
 * separate lists, and turns publish and subscribe calls into signalling requests and report
 * records.
 * <p>
 * @Description: This class encapsulates an audio and video communication
 * <p>
 * Client-side bookkeeping for published streams and for room, publish, subscribe, invite and reply
 * timeouts. Each timeout is a delayed message on taskHandler, and its message code is what
 * onTimeout uses to pick the handler.
 */
public class AlipayRtcClient {
    private static final String TAG = "AlipayRtcClient";

    /**
     * Mutable room identity. The same instance is passed to every PeerConnectionHandler
     * constructor in this class. createRoom, joinRoom, setAlipayRtcOptions and a successful create
     * reply write into it, so it always holds the most recent values rather than a snapshot taken
     * per stream.
     */
    public static class RoomParameters {
        /**
         * Set by joinRoom from the caller's parameters and by a successful create reply from the
         * server. invite copies it into the timeout record, and getRoomCodeRunnable sends it when
         * it refreshes the room code.
         */
        String roomId;
        /**
         * token
         */
        String token;
        /**
         * subBiz and bizName are also the keys for ConfigManager lookups, such as the NACK
         * optimization parameters and field trial used in getFieldTrials and when each
         * StatisticsManager is configured. Changing them before createRoom or joinRoom therefore
         * changes which experiment settings apply.
         */
        String subBiz;
        String bizName;
        String uid;
    }

    /**
     * Not static, so every instance keeps a reference to its enclosing client. The hasResponse
     * flag starts false until it is explicitly set.
     * <p>
     * A snapshot of one invite, carried as the payload of its timeout message. The timeout handler
     * can then report which invite expired even if the room or invitee has changed since.
     */
    private class InviteTimeoutParams {
        /**
         * Set by inviteTimerHasResponse once the server accepts the invite request. When the
         * invite later times out, onTimeout reads this flag to choose its report. If set, the
         * timeout is an unanswered invitation and is passed on as a reply with value 4 through
         * onReplyOfInviteNotiry. If not, it is an invite failure with code 5 through
         * onInviteResponse.
         */
        public boolean hasResponse = false;
        public String roomId;
        public String invitee;
        public String inviteTaskId;
        public boolean videoEnable;
        public boolean audioEnable;
    }

    private static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL =
            "WebRTC-H264HighProfile/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String DISABLE_BLOCK_AUDIO = "WebRTC-Pacer-BlockAudio/Disabled/";
    private static final String VIDEO_FLEXFEC_FIELDTRIAL =
            "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";

    /**
     * Request codes handed to Activity.requestPermissions and to the capture fragment.
     * onRequestPermissionsResult branches on the first three to decide which action to resume:
     * preview, publish or the phone-state check. onActivityResult only reacts to the capture code.
     */
    private final static int REQUEST_CODE_PREVIEW = 1024;
    private final static int REQUEST_CODE_PUBLISH = 1025;
    private final static int REQUEST_CODE_PHONE_STATE = 1026;
    private final static int CAPTURE_PERMISSION_REQUEST_CODE = 1027;

    /**
     * Static, so the screen-capture permission result is shared by every client in the process and
     * survives the instance that asked for it.
     * <p>
     * These are static, so the last screen-capture result is shared by every client instance. It
     * is stored in onActivityResult even when the user declined.
     */
    public static int mediaProjectionPermissionResultCode;
    public static Intent mediaProjectionPermissionResultData;

    /**
     * uid, bizName, subBiz and sign are captured by doRegister. They are reused for room-code and
     * room-info requests, device heartbeats, re-registration and the createRoom or joinRoom calls
     * that the device flow makes on its own.
     */
    private String uid;
    private String bizName;
    /**
     * Token from a successful device-register reply. It goes out with device heartbeats,
     * online-device queries, room-code requests and room-info lookups, and it stays null until a
     * registration succeeds.
     */
    private String deviceToken;
    private String subBiz;
    private String sign;
    /**
     * Seconds between device heartbeats, taken from the register reply. deviceHeartbeatRunnable
     * multiplies it by 1000 for the delay, so a value of 10 schedules the next run in 10000 ms.
     */
    private int deviceHeartbeatInterval;
    /**
     * Room heartbeat period in milliseconds. parseConfig stores the config's heartbeatInterval
     * seconds times 1000, so 15 becomes 15000, and heartbeatRunnable uses the value directly as
     * its postDelayed delay.
     */
    private int heartbeatInterval;

    /**
     * Holds a screen-share request across the media-projection permission round trip. publish
     * stores the config here before it shows the capture prompt, and onActivityResult passes it to
     * publishInner once the user grants capture.
     */
    private PublishConfig screenSharedPublishConfig;

    /**
     * Passed into every StatisticsManager and StatisticInfo created after it is set. updateMonitor
     * and setCpuMonitor replace the reference, but managers already built keep whatever monitor
     * they were given.
     */
    private CpuMonitor cpuMonitor;

    /**
     * Built once in the constructor by createPeerConnectionFactory and handed to every publish and
     * subscribe PeerConnectionHandler. If WebRTC initialization fails, the method returns early
     * and this stays null.
     */
    private PeerConnectionFactory factory;

    /**
     * Last config that passed checkPublishConfig in publishInner. onRequestPermissionsResult
     * re-runs publishInner with it after the user grants the mic or camera, so a publish
     * interrupted by a permission prompt resumes with the same settings.
     */
    private PublishConfig currentPublishConfig;

    /**
     * The app hears about events only through these listeners. Call sites check for null first, so
     * events raised before a listener is set are dropped without error.
     */
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private RemoteUserEventListener remoteUserEventListener = null;
    private AudioListener audioListener = null;

    /**
     * Built once by initPeerconnectionParams with opposite flag sets for sending and receiving.
     * startOnlyAudioPublish works on a copy of publishParams. recvSubscribeReply writes audioRecv
     * and videoRecv directly into the shared subscribeParams just before it builds each subscriber
     * handler, so this object carries the latest subscription's choices.
     */
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;

    /**
     * Reset to false when the factory is created. reportError appends its current value to the
     * error text sent to the app as " FE=".
     */
    private boolean isFactoryError = false;
    /**
     * True from a successful create or join reply until leaveRoom. It is read through isInRoom and
     * mirrored into the SignalSender by setInRoom. heartbeatRunnable, reportEventToServer, invite,
     * snapshot and leaveRoom all depend on it.
     */
    private boolean isCreateOrJoin = false;

    /**
     * True while a create or join request is waiting for its reply. leaveRoom clears it, so a
     * reply that arrives after leaving is dropped and heartbeats are cancelled instead of entering
     * the room. Both reply handlers clear it after acting, so only the first reply is applied.
     */
    private boolean isOnTheWayRoom = false;

    /**
     * Volatile so that a session id written on one thread is seen by every other thread that reads
     * it.
     * <p>
     * Written when a create or join reply succeeds. It is stamped onto each stream's handler info,
     * and user event notifications from any other session are dropped against it.
     * <p>
     * Volatile because the heartbeat runnable reads it on the handler thread while callers'
     * threads read it when building requests.
     * <p>
     * volatile, because the session id is read when requests are built and may be written from
     * another thread.
     * <p>
     * It is volatile because sendMessage reads it, and the session id may be set from another
     * thread.
     */
    private volatile String currentSessionId;                    //音视频通话id

    // Audio manager
    private AppRTCAudioManager audioManager = null;
    /**
     * When true, a successful create or join reply posts publishInner(autoPublishConfig) to the
     * client thread. setAutoPubSub changes it, and only rooms entered afterwards are affected.
     */
    private boolean autoPublish = true;

    /**
     * Read when the posted auto-subscribe task runs, not when the notification arrives.
     * setAutoSubscribeConfig forces it to false when the config receives neither audio nor video,
     * and it only becomes true again through setAutoPubSub.
     */
    private boolean autoSubscribe = true;
    /**
     * setAutoPublishConfig accepts only camera or audio-only sources here. Screen sharing needs a
     * permission prompt, so it cannot start automatically.
     */
    private PublishConfig autoPublishConfig = new PublishConfig();                           //自动publish配置
    /**
     * autoSubscribe takes a copy of this for each feed before setting the feed on it, so per-feed
     * changes do not leak back into the template.
     */
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();                     //自动subscribe配置

    /**
     * Set when the first offer or answer is parsed, and cleared nowhere in this class. Until it is
     * set, parsed candidates only accumulate in mIceQueue. Afterwards every parsed message
     * triggers an immediate flush of the queue.
     */
    private boolean isSDPRecv = false;

    /**
     * ICE messages whose streamId matched no publish or subscribe stream yet, keyed by streamId.
     * They are replayed by processCacheIceMsg once the publish or subscribe reply sets that
     * streamId.
     * <p>
     * Signalling messages are cached per stream id and replayed by processCacheIceMsg.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();

    /**
     * Staging list of parsed ICE messages for all streams, guarded by its own lock. addToIceQueue
     * puts SDP at the front and candidates at the back, so procIceMsgQueue applies a remote
     * description before the candidates that depend on it.
     */
    private List<P2PInfo> mIceQueue = new ArrayList<>();

    /**
     * Each of these stream lists is guarded by synchronizing on the list itself, as leaveRoom
     * does. Code that touches a list from another thread must take the same lock.
     * <p>
     * Guarded by synchronizing on the list itself; every lookup holds that lock while iterating.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    /**
     * Entries whose unsubscribe has begun. unsubscribe adds the matching entry here, and
     * recvUnsubscribeReply later drops it by stream id. leaveRoom clears the list without waiting
     * for replies.
     */
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<>();
    //可同时publish多个流，相机和屏幕共享位于其中
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    /**
     * Entries released by releasePublishSource and parked until recvUnpublishReply reports the
     * server's result for their stream id. leaveRoom clears them.
     */
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<>();

    // StreamHandlerInfo
    /**
     * Holds the camera handler while only previewing. It is null once a camera publish takes the
     * handler over.
     * <p>
     * This entry holds the camera preview before anything is published. muteLocalVideo and
     * isPreviewStarted fall back to it.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;        //本地预览时使用

    /**
     * Room roster, guarded by synchronizing on the list. Participant and publisher notifications
     * update it, and isNormalFeed, isNormalUser, getFeedInfoFromFeedId and subscribe consult it.
     * getRemoteParticipants hands out this live list rather than a copy.
     */
    private final List<ParticipantInfo> currentRoomParticipants = new ArrayList<>();

    /**
     * Shared with each PeerConnectionHandler at construction; see the RoomParameters type for
     * which calls fill it in.
     */
    private AlipayRtcClient.RoomParameters roomParameters = new AlipayRtcClient.RoomParameters();

    // Video and Audio
    private boolean videoFlexfecEnabled = false;
    /**
     * None of these media flags are reassigned anywhere in this class. The FlexFEC and AGC field
     * trials, the tracing capture, the loopback network mask, the OpenSL ES warning and the
     * built-in AEC, AGC and NS choices all follow these initial values.
     */
    private boolean disableWebRtcAGCAndHPF = false;
    private boolean enableRtcEventLog = false;
    private boolean videoCodecHwAcceleration = true;
    private boolean loopback = false;
    private boolean tracing = false;
    private boolean useOpenSLES = false;
    private boolean disableBuiltInAEC = false;
    private boolean disableBuiltInAGC = false;
    private boolean disableBuiltInNS = false;
    /**
     * Only compared with "H264 High" in createPeerConnectionFactory to choose the high-profile
     * hardware encoder. initPCParameters passes its own literal codec name to the connection
     * parameters, so this field does not affect them.
     */
    private String videoCodec = "H264 Baseline";

    private boolean frontCamera = true;

    /**
     * May stay null. Each reportData call here first checks for null, so without setReportManager
     * no report records are sent.
     */
    private ReportManager reportManager = null;
    // 上报相关参数
    //回传信息
    private RoomReportInfo roomReportInfo = null;
    /**
     * Set by doRegister and never cleared in this class. It makes a successful create reply
     * request a room code, and it makes a failed create reply retry createRoom after 2000 ms with
     * the registration credentials.
     */
    private boolean needRoomCode = false;

    //权限
    private boolean previewPermissionRequestSuspended = false;
    /**
     * A permission result with an empty permissions array marks the matching request as suspended.
     * The next non-empty result then retries preview or publish. startCameraPreview and
     * publishInner clear their own flag on entry, so each suspended action is retried once per
     * result.
     */
    private boolean publishPermissionRequestSuspended = false;
    private boolean photoStatePermissionRequestSuspended = false;

    //定时器
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();//发布定时器
    /**
     * Maps a feed id to the message code of its pending subscribe timeout, so
     * removeSubscribeTimeoutMsg can cancel exactly that message and recycle its code. A second
     * subscribe for the same feed id overwrites the mapping, leaving the earlier code only in the
     * handler queue.
     */
    private final HashMap<String, Integer> subscribeTimer = new HashMap<>();//订阅定时器

    /**
     * InviteTimeoutParams does not override equals or hashCode, so an entry here can only be found
     * or removed with the same instance that was put in.
     * <p>
     * InviteTimeoutParams does not override equals or hashCode, so keys compare by identity.
     * Lookups by inviteTaskId must scan the entries, as recvReplyOfInviteNotify does.
     * <p>
     * InviteTimeoutParams does not override equals or hashCode, so keys match by identity. Lookups
     * by inviteTaskId therefore have to scan the entries.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();//邀请定时器
    /**
     * Keyed by the invite task id being answered. isReplyValid refuses a second reply while an
     * entry for that id exists, and recvReplyOfInviteReply and the reply timeout remove it.
     */
    private final Map<String, Integer> replyTimer = new HashMap<>();//回复定时器
    //降级策略
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();//降级策略配置

    /**
     * Headless fragment added by activeScreenCapturePermissionFragment. It is kept in a field so
     * that the result callback can remove the same instance from the FragmentManager.
     */
    private PermissionFragment fragment = null;

    /**
     * Public and mutable. ALL lets every candidate type be gathered, while RELAY would allow only
     * relayed candidates.
     * <p>
     * Default ICE policy for new connections. A reply whose config sets forceRelay, with an
     * accepted server list, overrides it with RELAY for that one stream.
     * <p>
     * Read when each PeerConnectionHandler is created, so changing it affects only handlers
     * created afterwards. The default ALL allows every candidate type.
     */
    public PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;
    /**
     * Posting wrapper on the client thread. Room and device heartbeats, room-code refresh, SDP and
     * candidate sending, auto-publish, auto-subscribe, snapshots and statistics sending all run
     * through it, one at a time.
     */
    private HandlerWrapper handler;
    /**
     * Uses the same looper as handler but overrides handleMessage. It receives the delayed timeout
     * messages and the statistics messages. clearAllTimeoutActions empties its whole queue with
     * removeCallbacksAndMessages(null).
     */
    private Handler taskHandler;
    /**
     * Supplies the video views and the shared root EGL base. Renderers, the capture views and the
     * hardware codec factories all use that EGL base.
     */
    private ARTVCViewHandler artvcViewHandler;
    /**
     * Replaceable through updateSignalSender, which re-attaches signalReceiver so that replies
     * from the new sender reach this client.
     */
    private SignalSender signalSender;
    // Signal Observer
    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onError(int paramInt, String paramString) {
            // Transport failures are forwarded to the app with a prefix. Room state, streams and
            // timers are left untouched here.
            Log.E("AlipayRtcClient", "signal error, code = " + paramInt + ", msg = " + paramString);
            notifyError(paramInt, "network transfer error, " + paramString);
        }

        // Records reply timing, then cancels the room timeout before anything else. If leaveRoom
        // ran meanwhile, heartbeats stop and the reply is dropped. On success it applies the room
        // config, rebuilds field trials, enters the room, starts heartbeats and posts the
        // auto-publish, and in device mode asks for a room code. On failure it reports the room
        // record and, in device mode, retries createRoom after 2000 ms.
        @Override
        public void recvCreateRoomReply(CreateRoomRespInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvCreateRoomReply, " + responseInfo);
            // A null room id is stored as an empty string in the room report.
            roomReportInfo.roomId = (responseInfo.roomId == null ? "" : responseInfo.roomId);
            roomReportInfo.roomResult = responseInfo.baseResponseInfo.code;
            // Time since createRoom stamped beginTimestamp. A request stamped at 1000 and answered
            // at 1350 records 350 ms.
            roomReportInfo.createOrJoinResponse = (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            // The room timeout is cancelled before the isOnTheWayRoom check, so neither a stale
            // reply nor a failure can later fire the enter-room timeout for this request.
            removeRoomTimeoutMsg();
            // leaveRoom ran while waiting. Heartbeats are stopped and nothing else happens, so no
            // publish or camera starts for a room the user has already left.
            if (!isOnTheWayRoom) {
                handler.removeCallbacks(heartbeatRunnable);
                Log.I("AlipayRtcClient", "create room Reply已经离开了房间，不开启摄像头");
                return;
            }
            if (responseInfo.baseResponseInfo.code == 0) {
                // Room-specific server config is applied first, so the getFieldTrials call on the
                // next line reads the updated NACK, BWE-loss and other experiment settings for
                // this bizName and subBiz.
                ConfigManager.getInstance().updateConfigFromRoom(responseInfo.config, roomParameters.bizName, roomParameters.subBiz);
                PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
                // In-room state must be set before the event report further down, because
                // reportEventToServer drops events while not in room. The heartbeat started by
                // parseConfig also stops immediately if the flag is false.
                setInRoom(true);
                // Stored before parseConfig starts the heartbeat and before the posted
                // auto-publish runs, since both copy the session id into their requests.
                currentSessionId = responseInfo.sessionId;
                // Reads heartbeatInterval from the reply's config and restarts heartbeatRunnable
                // on the client thread.
                parseConfig(responseInfo.config);

                if (isAutoPublish()) {
                    // Posted rather than called directly, so the publish runs on the client thread
                    // after this reply handler has finished updating room state.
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

                // extraInfo is optional JSON. Only a recordId in it is passed to the app through
                // onRecordInfo, and a failure to read it is logged.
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

                // Keeps the server's room id and token. getRoomCodeRunnable and invite read them
                // later, and joinRoom overwrites them.
                roomParameters.roomId = responseInfo.roomId;
                roomParameters.token = responseInfo.rtoken;
                // Device flow only. Ask for a shareable room code; recvRoomCode then keeps it
                // fresh until the room is left.
                if (needRoomCode) {
                    RoomCodeReq req = new RoomCodeReq();
                    req.roomId = responseInfo.roomId;
                    req.bizName = bizName;
                    req.subBiz = subBiz;
                    req.token = deviceToken;
                    req.uid = uid;
                    signalSender.getRoomCode(req);
                }
                // Diagnostic event sent only when the InfoManager flag named here is true. It goes
                // out after setInRoom, which reportEventToServer requires.
                if (InfoManager.getInstance().getBool("alipayUidNull")) {
                    HashMap eventParam = new HashMap<>();
                    eventParam.put("roomId", responseInfo.roomId);
                    reportEventToServer(ReportEventType.ON_ALIPAY_UID_FAIL_DEBUG, "AlipayUid_Fail_Debug", eventParam);
                }
            }
            else {
                // Failure path. The app gets ERROR_CREATE_ROOM, and the room report goes out as a
                // publish-type record (report type 0) carrying the server's result code.
                if (eventListener != null) {
                    eventListener.onError(ErrorCode.ERROR_CREATE_ROOM, "code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg, null);
                }

                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, reportInfo);
                }
                // In device mode a failed create is retried after 2000 ms with the credentials
                // stored by doRegister. createRoom itself refuses if the client has entered a room
                // by then.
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
            // Cleared after both outcomes, so any further reply for this request is dropped by the
            // check at the top.
            isOnTheWayRoom = false;
        }

        // Mirrors the create path without the room-code step. Unlike create, onEnterRoom is called
        // with the server code on both success and failure. A failure also goes out through
        // notifyError as ERROR_JOIN_ROOM before the room report is sent.
        @Override
        public void recvJoinRoomReply(JoinRoomRespInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvJoinRoomReply, " + responseInfo);
            // The room id is not taken from the reply; joinRoom already stored the caller's room
            // id in both roomParameters and the room report.
            roomReportInfo.roomResult = responseInfo.baseResponseInfo.code;
            roomReportInfo.createOrJoinResponse = (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            removeRoomTimeoutMsg();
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
                    // Uses the room id passed to joinRoom, because the join reply handled here
                    // supplies none.
                    eventParam.put("roomId", roomParameters.roomId);
                    reportEventToServer(ReportEventType.ON_ALIPAY_UID_FAIL_DEBUG, "AlipayUid_Fail_Debug", eventParam);
                }
            }

            // Called for every join reply that is still wanted, so the app learns the result code
            // whether or not entry succeeded.
            if (eventListener != null) {
                eventListener.onEnterRoom(responseInfo.baseResponseInfo.code);
            }
            if (responseInfo.baseResponseInfo.code != 0) {
                notifyError(ErrorCode.ERROR_JOIN_ROOM, "server error, code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg);

                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, reportInfo);
                }
            }
            isOnTheWayRoom = false;
        }

        // Only logged. Local cleanup already happened in leaveRoom when the request was sent, so
        // nothing here depends on the result.
        @Override
        public void recvLeaveRoomReply(BaseResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvLeaveRoomReply, " + responseInfo);
            int status = responseInfo.code;
        }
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
        // Finds the publishing entry by the reply's tag, because no stream id exists yet. A
        // missing entry or unknown tag ends here. On success it stores session and stream id,
        // builds the ICE server list, picks RELAY when forceRelay is set and accepted, creates the
        // offer, replays cached ICE messages and starts statistics. The app gets PUBLISH_START
        // now, and PUBLISH_SUCCESS later from onConnected.
        @Override
        public void recvPublishReply(PublishRespInfo responseInfo) {
            if (responseInfo != null) {
                Log.I("AlipayRtcClient", "recvPublishReply, " + responseInfo);
            }
            else {
                Log.E("AlipayRtcClient", "recvPublishReply, info == null!");
                // A null reply is turned into a failed one with code -1 and an explanatory
                // message.
                responseInfo = new PublishRespInfo();
                responseInfo.baseResponseInfo = new BaseResponseInfo();
                responseInfo.baseResponseInfo.code = -1;
                responseInfo.baseResponseInfo.msg = " recv publish reply with null";
            }

            StreamHandlerInfo publishStreamHandlerInfo = null;
            // The server echoes the StreamTag that publishInner sent, which is the source's string
            // form. StringToVideoSource maps it back to the enum, and the enum finds the entry in
            // publishStreamHandlerInfos.
            PublishVideoSource videoSource = StringToVideoSource(responseInfo.tag);
            if (videoSource != null) {
                Log.D("AlipayRtcClient", "videoSource!=null");
                publishStreamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
                Log.D("AlipayRtcClient", "publishStreamHandlerInfo.hash="+(publishStreamHandlerInfo==null?null:publishStreamHandlerInfo.hashCode()));

                if (publishStreamHandlerInfo != null) {
                    // The report's beginTimeStamp was copied from the room's beginTimestamp, so
                    // this is an offset from room start, not from the publish call. A room begun
                    // at 5000 with the reply at 9200 records 4200.
                    publishStreamHandlerInfo.publishReportInfo.publishResponse = (int)(System.currentTimeMillis() - publishStreamHandlerInfo.publishReportInfo.beginTimeStamp);
                    publishStreamHandlerInfo.publishReportInfo.signalResult = responseInfo.baseResponseInfo.code;
                    publishStreamHandlerInfo.publishReportInfo.feedId = responseInfo.streamId;

                    //cancel timeout message
                    removePublishTimeoutMsg(publishStreamHandlerInfo);
                }
            }

            // No matching entry means the publish was released or never stored, for example after
            // its timeout fired. The reply is then only logged.
            if (publishStreamHandlerInfo == null) {
                Log.E("AlipayRtcClient", "recvPublishReply, publishStreamHandlerInfo not found ，tag="+videoSource);
                return;
            }
            if (responseInfo.baseResponseInfo.code == 0) {
                try {
                    // The session id is copied onto the entry here, and unpublish later sends it
                    // back with the stream id.
                    publishStreamHandlerInfo.sessionId = currentSessionId;
                    publishStreamHandlerInfo.streamId = responseInfo.streamId;
                    Log.D("AlipayRtcClient", "publishStreamHandlerInfo.streamId.set="+publishStreamHandlerInfo.streamId);

                    // The publisher sends the offer. isOfferSdp also tells onLocalDescription, the
                    // candidate senders, procIceMsg and the connection callbacks to use publish
                    // rather than subscribe report fields.
                    publishStreamHandlerInfo.isOfferSdp = true;

                    // Each element of the iceServers JSON array is read for its server, username
                    // and password keys. A null or malformed list throws into the catch below,
                    // which fails the publish.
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

                        // The turn host is only extracted for the log; the value is not used
                        // further, and a malformed url just logs a message.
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
                    // forceRelay comes from the reply's config JSON and takes effect only if
                    // isIceServerTurnValid also accepts the server list. A config that fails to
                    // parse or lacks the key throws, and the policy falls back to the client
                    // default.
                    boolean forceRelay = false;
                    try{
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
                    // Applied to this stream's handler only. The shared iceTransportsType field
                    // stays unchanged, so other streams are not forced to relay.
                    publishStreamHandlerInfo.handler.setIceTransportsType(forceRelay ? PeerConnection.IceTransportsType.RELAY : iceTransportsType);

                    publishStreamHandlerInfo.handler.setICEServers(iceServers);
                    // Creating the offer leads to onLocalDescription, which posts the SDP to the
                    // server under the stream id stored above.
                    publishStreamHandlerInfo.handler.createOffer();

                    // With the stream id now set, ICE messages that arrived before this reply can
                    // be matched to this entry and applied.
                    processCacheIceMsg(responseInfo.streamId);

                    // Statistics are created only after a successful reply. The final argument is
                    // true here and false for subscribers.
                    publishStreamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler,
                            publishParams, publishStreamHandlerInfo, cpuMonitor, true);
                    // Experiment settings come from ConfigManager, keyed by the room's bizName and
                    // subBiz for NACK optimization.
                    publishStreamHandlerInfo.statisticsManager.setBweLossExperiment(ConfigManager.getInstance().getBweLossExperiment());
                    publishStreamHandlerInfo.statisticsManager.setNackOptimization(ConfigManager.getInstance().getNackOptimization().getParams(roomParameters.bizName, roomParameters.subBiz));

                    // The reply config's qualityReport block sets the reporting schedule before
                    // connection timing begins.
                    parseStatisticConfig(publishStreamHandlerInfo.statisticsManager, responseInfo.config);
                    publishStreamHandlerInfo.statisticsManager.startEstablishConnecting();
                    Log.D("AlipayRtcClient", "recvPublishReply.end find info="+findPublishStreamHandlerInfoFromStreamId(responseInfo.streamId));
                    Log.D("AlipayRtcClient", "recvPublishReply.end info.streamid="+responseInfo.streamId +" handlerinfo.streamid="+ publishStreamHandlerInfo.streamId);
                }
                catch (Exception e) {
                    // A parse failure after the ids were stored reports PUBLISH_FAIL and sends the
                    // report with signalResult -1. The entry stays in the publish list.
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
            // Success and server failure are both reported here; the exception path above has
            // already returned.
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
                // Failures are reported at once. Successful publishes send their report later,
                // from onDisconnected or from the publish timeout.
                reportManager.reportData(0, publishStreamHandlerInfo.publishReportInfo);
            }
        }

        // Finds the pending entry by feed id and drops replies whose request id differs from the
        // one stored by subscribe, which filters out answers to an earlier subscribe of the same
        // feed. If the caller unsubscribed while waiting, the unsubscribe is completed instead. On
        // success it builds a view and a receiving PeerConnectionHandler, stores ids, sets ICE
        // servers and replays cached messages. The server then sends the offer.
        @Override
        public void recvSubscribeReply(SubscribeRespInfo responseInfo) {
            if (responseInfo != null) {
                Log.I("AlipayRtcClient", "recvSubscribeReply, " + responseInfo);
            }
            else {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed with info == null");
                return;
            }

            // Feed id is the only key available before the stream id arrives; subscribe keeps at
            // most one entry per feed id.
            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(responseInfo.feedId);
            if (streamHandlerInfo == null) {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get streamHandlerInfo failed!");
                return;
            }
            // subscribe stores the id under the subscriber-list lock, and
            // removeSubscribeHandlerInfo resets it to -1. A reply for a removed or re-created
            // entry therefore fails this test.
            if (streamHandlerInfo.subscribeRequestId != responseInfo.reqeustId) {
                Log.I("AlipayRtcClient", "request not match:" +streamHandlerInfo.subscribeRequestId+ " and "+responseInfo.reqeustId);
                return;
            }

            // The timeout is cancelled only after the request id has matched, so a stale reply
            // cannot cancel the timer of a newer subscribe for the same feed.
            removeSubscribeTimeoutMsg(responseInfo.feedId);

            // The feed may have been cancelled between request and reply, in which case the roster
            // no longer holds it.
            FeedInfo feedInfo = getFeedInfoFromFeedId(responseInfo.feedId);
            if (feedInfo == null) {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get feedInfo failed!");
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "feed is canceled", null);
                }
                return;
            }

            // signalResult takes the server code, and subscribeResponse is an offset from the
            // room's start time.
            streamHandlerInfo.subscribeReportInfo.signalResult = responseInfo.baseResponseInfo.code;
            streamHandlerInfo.subscribeReportInfo.subscribeResponse = (int)(System.currentTimeMillis() - streamHandlerInfo.subscribeReportInfo.beginTimeStamp);

            // unsubscribe ran while this reply was pending and returned early because the entry
            // was still CON_INIT. Marking the reply done lets the call below finish that
            // unsubscribe.
            if (streamHandlerInfo.isUnsubscribe) { //取消订阅
                Log.I("AlipayRtcClient", "isUnsub");
                // Written under the list lock because unsubscribe reads condition under the same
                // lock.
                synchronized (subscriberStreamHandlerInfos) {
                    streamHandlerInfo.condition = StreamHandlerInfo.CON_REPLY_DONE;
                }

                UnsubscribeConfig config = new UnsubscribeConfig();
                config.feedInfo = streamHandlerInfo.feedInfo;
                // Second pass through unsubscribe. With the condition now CON_REPLY_DONE it
                // destroys the entry, sends the unsubscribe request and releases resources.
                unsubscribe(config);
                if (eventListener != null) {
                    eventListener.onUnsubscribeEvent(feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "canceled in reply");
                }
                // Pending finish listeners are flushed once here; the snapshot-and-clear in
                // callAllUnsubscribeFinishListener keeps later paths from delivering them again.
                streamHandlerInfo.callAllUnsubscribeFinishListener();
                removeSubscribeHandlerInfo(streamHandlerInfo);
                return;
            }

            if(responseInfo.baseResponseInfo.code == 0){
                final String feedId = responseInfo.feedId;
                ARTVCViewImpl artvcView = null;
                View pViewRenderer = null;
                // A view is created only when video is received. Its first-frame callback informs
                // the app and sets viewIsRendered, which later decides whether onRemoteViewStop
                // fires on disconnect.
                boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();
                if (streamHandlerInfo.subscribeConfig.options.recvVideo) {
                    final StreamHandlerInfo pinfo = streamHandlerInfo;
                    artvcView = (ARTVCViewImpl) artvcViewHandler.getVideoView(new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            Log.I("AlipayRtcClient", "onFirstFrameRendered, feedInfo = " + feedId);
                            if (eventListener != null && pinfo.artvcView != null) {
                                eventListener.onRemoteViewFirstFrame(feedInfo, pinfo.artvcView);
                                //渲染成功
                                if(!pinfo.viewIsRendered) {
                                    pinfo.viewIsRendered = true;
                                }
                            }
                            // firstFrame is an offset from the room's begin time copied into the
                            // report.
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

                // These writes go into the shared subscribeParams object that the new handler is
                // built from on the lines below.
                subscribeParams.audioRecv = streamHandlerInfo.subscribeConfig.options.recvAudio;
                subscribeParams.videoRecv = streamHandlerInfo.subscribeConfig.options.recvVideo;

                // Same forceRelay rule as for publishing: the config flag must be true and the
                // server list must pass isIceServerTurnValid, otherwise the client default
                // applies.
                boolean forceRelay = false;
                try{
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

                // Built with no capturer, the new view's renderer, VIDEO_SOURCE_NULL as its source
                // and the chosen ICE policy. Errors are forwarded to notifyError, and frame-size
                // changes go to the extended listener with this entry's view and feed.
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
                // These fields are filled before processCacheIceMsg below, because procIceMsg
                // finds this entry by streamId and needs the handler to apply messages.
                streamHandlerInfo.handler = handler;
                streamHandlerInfo.streamId = responseInfo.streamId;
                streamHandlerInfo.feedInfo = feedInfo;
                streamHandlerInfo.sessionId = currentSessionId;
                // Subscribers answer the server's offer, so report stamps go into
                // subscribeReportInfo.
                streamHandlerInfo.isOfferSdp = false;
                streamHandlerInfo.artvcView = artvcView;
                streamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler,
                        subscribeParams, streamHandlerInfo, cpuMonitor, false);
                streamHandlerInfo.statisticsManager.setBweLossExperiment(ConfigManager.getInstance().getBweLossExperiment());
                streamHandlerInfo.statisticsManager.setNackOptimization(ConfigManager.getInstance().getNackOptimization().getParams(roomParameters.bizName, roomParameters.subBiz));
                // Unlike the publish path, a null server list is tolerated here and results in an
                // empty list.
                try {
                    JSONArray jsonArray = JSONObject.parseArray(responseInfo.iceServers);
                    ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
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
                    // Cached ICE messages are replayed only after the ICE servers are set on the
                    // handler.
                    processCacheIceMsg(responseInfo.streamId);
                    parseStatisticConfig(streamHandlerInfo.statisticsManager, responseInfo.config);
                    streamHandlerInfo.statisticsManager.startEstablishConnecting();

                    Log.I("AlipayRtcClient", "subscribe start");
                    // SUBSCRIBE_START is reported only for normal feeds; feeds of other user types
                    // subscribe silently.
                    if (isNormalFeed(responseInfo.feedId)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_START, "subscribe start", null);
                        }
                    }
                }
                catch (Exception e) {
                    // Failure after the handler was created. Normal feeds get SUBSCRIBE_FAIL,
                    // unsubscribe tears the entry down, and the report is sent with signalResult
                    // -1.
                    e.printStackTrace();
                    Log.E("AlipayRtcClient", "recvSubscribeReply failed, " + e.getMessage());
                    if (isNormalFeed(responseInfo.feedId) && eventListener != null){
                        eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with params parse failed, " + e.getMessage(), null);
                    }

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
                // The server refused. Normal feeds get SUBSCRIBE_FAIL, pending finish listeners
                // are flushed, and the entry leaves the list so the feed can be subscribed again;
                // the report goes out last.
                if (isNormalFeed(responseInfo.feedId) && eventListener != null){
                    eventListener.onSubscribeEvent(feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with server error, code = " + responseInfo.baseResponseInfo.code + ", msg = " + responseInfo.baseResponseInfo.msg, null);
                }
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

        // Matches the reply by stream id against the entries parked by releasePublishSource and
        // reports the outcome with the entry's original sources. The lookup and removal run only
        // when an event listener is set.
        @Override
        public void recvUnpublishReply(BaseStreamResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvUnpublishReply, " + responseInfo);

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

        // Bookkeeping only. The matching parked entry is removed from
        // unsubscribeStreamHandlerInfos, and no callback is raised.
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
                    unsubscribeStreamHandlerInfos.remove(streamHandlerInfo);
                    break;
                }
            }
            if (feedInfo == null) {
                Log.E("AlipayRtcClient", "recvUnsubscribeReply with error, feedInfo == null, streamId = " + responseInfo.streamId);
            }
        }

        // A non-zero code means the room is treated as invalid. Heartbeats stop, the app gets
        // ERROR_ROOM_INVALID, leaveRoom tears everything down, and lastEventCode records the
        // reason.
        @Override
        public void recvHeartbeatReply(BaseResponseInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvHeartbeatReply, " + responseInfo);
            if (responseInfo.code != 0) {
                handler.removeCallbacks(heartbeatRunnable);
                notifyError(ErrorCode.ERROR_ROOM_INVALID, "Room is invalid, code = " + responseInfo.code + ", msg = " + responseInfo.msg);
                leaveRoom();

                // onDisconnected copies lastEventCode into each closing stream's report as
                // pcClosedCode.
                if (roomReportInfo != null) {
                    roomReportInfo.lastEventCode = ErrorCode.ERROR_ROOM_INVALID;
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

        // Ignored unless the invite id still has a live timer entry. A server error reports code 4
        // and cancels the timeout, since no reply notification will follow. Success reports 0 and
        // flags the entry, so a later timeout is reported as an unanswered invitation rather than
        // a failed invite.
        @Override
        public void recvInviteReply(BaseResponseInfo responseInfo, String inviteId) {
            Log.I("AlipayRtcClient", "recvInviteReply, " + responseInfo + ", " + inviteId);

            if (eventListener != null && isInviteTaskIdValid(inviteId)) {
                if (responseInfo.code != 0) {
                    eventListener.onInviteResponse(inviteId, 4, "code = " + responseInfo.code + ", msg = " + responseInfo.msg);
                    removeInviteTimeoutMsg(inviteId); //邀请出错，就收不到回复，这里要移除超时
                }
                else {
                    eventListener.onInviteResponse(inviteId, 0, null);
                    inviteTimerHasResponse(inviteId);
                }
            }
        }

        // Result of this client's own reply to someone else's invite. The id passed in is used as
        // the replyTimer key, and the reply timeout is cancelled whatever the code.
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
            removeReplyTimeoutMsg(inviteeId);
        }

        // Bulk roster update. Each participant replaces any entry with the same uid. Feeds of
        // normal users go to autoSubscribe and feeds of userType_rtcvod users to
        // autoSubscribeForSpecialUsers, and each feed's arrival offset is recorded for later
        // subscribe reports. Only normal users reach onParticipantsEnter.
        @Override
        public void recvParticipantsInfoNotify(List<ParticipantInfo> participantInfos) {
            Log.I("AlipayRtcClient", "recvParticipantsInfoNotify infos=" + participantInfos);

            List<ParticipantInfo> infos = new ArrayList<>();
            for (ParticipantInfo info : participantInfos) {
                // Added before the auto-subscribe is posted, so subscribe can find the feed in the
                // roster when the posted task runs.
                addParticipantInfo(info);
                Log.I("AlipayRtcClient", "info.userType = " + info.userType);
                if (info.userType == ParticipantInfo.userType_normal) {
                    autoSubscribe(info.feedList);
                    infos.add(info);
                }
                else if(info.userType == ParticipantInfo.userType_rtcvod){
                    autoSubscribeForSpecialUsers(info.feedList);
                }

                if (roomReportInfo != null) {
                    for (FeedInfo feedInfo : info.feedList) {
                        // Keyed by feed id. setValuesToSubscribeReportInfo copies it into
                        // recvFeed, so a feed seen 2300 ms after room start reports 2300.
                        roomReportInfo.recvFeedsTimestamp.put(feedInfo.feedId, (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp));
                    }
                }
            }
            if (eventListener != null) {
                eventListener.onParticipantsEnter(infos);
            }
        }

        // Adds a participant record carrying only uid and user type. Its feeds arrive separately
        // through recvNewPublisherNotify, which attaches them by uid.
        @Override
        public void recvNewParticipantNotify(String uid, int userType) {
            Log.I("AlipayRtcClient", "recvNewParticipantNotify, " + uid);
            ParticipantInfo info = new ParticipantInfo();
            info.uid = uid;
            info.userType = userType;
            addParticipantInfo(info);

            if (userType == ParticipantInfo.userType_normal && eventListener != null) {
                List<ParticipantInfo> infos = new ArrayList<>();
                infos.add(info);
                eventListener.onParticipantsEnter(infos);
            }
        }

        // Records the arrival offset, attaches the feed to its owner's roster entry, then
        // auto-subscribes. The order matters, because subscribe rejects feeds that
        // getFeedInfoFromFeedId cannot find in the roster. A feed whose owner is not in the roster
        // is not stored.
        @Override
        public void recvNewPublisherNotify(FeedInfo feedInfo) {
            Log.I("AlipayRtcClient", "recvNewPublisherNotify, " + feedInfo);

            if (roomReportInfo != null) {
                roomReportInfo.recvFeedsTimestamp.put(feedInfo.feedId, (int)(System.currentTimeMillis() - roomReportInfo.beginTimestamp));
            }

            addFeedInfo(feedInfo);

            if (feedInfo.userType == ParticipantInfo.userType_normal) {
                List<FeedInfo> feedInfos = new ArrayList<>();
                feedInfos.add(feedInfo);
                autoSubscribe(feedInfos);

                if (eventListener != null) {
                    eventListener.onPublishNotify(feedInfo);
                }
            }
            else if(feedInfo.userType == ParticipantInfo.userType_rtcvod){
                List<FeedInfo> feedInfos = new ArrayList<>();
                feedInfos.add(feedInfo);
                autoSubscribeForSpecialUsers(feedInfos);
            }
        }

        // Routes an SDP or candidate message to the entry with the same stream id, trying
        // subscribers before publishers. If neither list knows the id yet, because its publish or
        // subscribe reply has not been processed, the message is cached and replayed later by
        // processCacheIceMsg.
        @Override
        public void recvP2PInfoNotify(P2PInfo streamInfo) {
            Log.I("AlipayRtcClient", "recvP2PInfoNotify, " + streamInfo);
            boolean isProcessed = false;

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
                    // Stored in a HashSet, so replay order is not arrival order. parseIceMsg still
                    // moves SDP ahead of candidates when the cache is replayed.
                    iceMsgQueue.get(streamInfo.streamId).add(streamInfo);
                }
            }
        }

        // A remote feed disappeared. Its subscriber resources, if any, are released and the feed
        // leaves the roster; releaseResource accepts null for feeds never subscribed. Normal
        // users' feeds are then reported through onUnpublishNotify.
        @Override
        public void recvCancelPublisherNotify(FeedInfo feedInfo) {
            Log.I("AlipayRtcClient", "recvCancelPublisherNotify, " + feedInfo);
            if (feedInfo == null || feedInfo.feedId == null) {
                return;
            }

            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(feedInfo.feedId);
            releaseResource(streamHandlerInfo);
            removeFeedInfo(feedInfo);

            if (feedInfo.userType == ParticipantInfo.userType_normal && eventListener != null) {
                eventListener.onUnpublishNotify(feedInfo);
            }
        }

        // Passed on only when the subscriber is a normal user and the feed's owner is a normal
        // user. An owner missing from the roster counts as normal.
        @Override
        public void recvNewSubscriberNotify(String subscribeUid, int userType, FeedInfo subscribeFeedInfo) {
            Log.I("AlipayRtcClient", "recvNewSubscriberNotify, subscribe = " + subscribeUid + ", userType = " + userType + ", publisher = " + subscribeFeedInfo);

            if (userType == ParticipantInfo.userType_normal) {
                if (subscribeFeedInfo != null
                        && subscribeFeedInfo.uid != null
                        && isNormalUser(subscribeFeedInfo.uid)
                        && eventListener != null) {
                    eventListener.onSubscribeNotify(subscribeFeedInfo, subscribeUid);
                }
            }
        }

        // Removes the roster entry whatever the user type; only normal users are reported.
        // Subscriptions to that user's feeds are not touched here.
        @Override
        public void recvLeaveRoomParticipantNotify(String participantUid, int exitType, int userType) {
            Log.I("AlipayRtcClient", "recvLeaveRoomParticipantNotify, " + participantUid + ", exitType = " + exitType + ", userType = " + userType);

            removeParticipantInfo(participantUid);

            if (userType == ParticipantInfo.userType_normal && eventListener != null) {
                List<ParticipantLeaveInfo> infos = new ArrayList<>();
                ParticipantLeaveInfo info = new ParticipantLeaveInfo();
                info.uid = participantUid;
                info.exitType = exitType;
                infos.add(info);
                eventListener.onParticipantsLeave(infos);
            }
        }

        // Same filtering as recvNewSubscriberNotify, for the opposite event.
        @Override
        public void recvCancelSubscribeNotify(String unsubscribeUid, int userType, FeedInfo unsubscribePublisher) {
            Log.I("AlipayRtcClient", "recvCancelSubscribeNotify, subscriber = " + unsubscribeUid + ", userType = " + userType + ", publisher = " + unsubscribePublisher);

            if (userType == ParticipantInfo.userType_normal
                    && unsubscribePublisher != null
                    && unsubscribePublisher.uid != null
                    && isNormalUser(unsubscribePublisher.uid)
                    && eventListener != null) {
                eventListener.onUnsubscribeNotify(unsubscribePublisher, unsubscribeUid);
            }
        }

        // Only replies to invites this client sent and is still timing are passed on. Both
        // onInviteReply and onReplyOfInviteNotiry fire, and the invite's timeout is then
        // cancelled, which also allows a new invite to the same invitee.
        @Override
        public void recvReplyOfInviteNotify(ReplyOfInviteNotifyInfo notifyInfo) {
            Log.I("AlipayRtcClient", "recvReplyOfInviteNotify, " + notifyInfo);
            if (notifyInfo == null) {
                return;
            }

            boolean isInviterSelf = false;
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
                    eventListener.onReplyOfInviteNotiry(replyInfo);
                }
                removeInviteTimeoutMsg(notifyInfo.inviteTaskId);
            }
        }

        // Incoming invitation. No state is kept; the app decides and answers through replyInvite.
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

        // The server's acceptance of a sent message, matched to the app's message id.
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
        // Events from other sessions are dropped by comparing session ids. The extra text is
        // parsed as JSON when present. A parse failure still delivers the event with null params,
        // and an exception from the listener is logged rather than passed on.
        @Override
        public void recvUserEventReportNotify(UserEventReportNotifyInfo notifyInfo) {
            Log.I("AlipayRtcClient", "recvUserEventReportNotify notifyInfo="+notifyInfo);
            if(!notifyInfo.sessionId.equals(currentSessionId)){
                Log.I("AlipayRtcClient", "!responseInfo.sessionId.equals(currentSessionId)");
                return;
            }

            if(remoteUserEventListener!=null){
                JSONObject jsonParam  = null;
                try{
                    if (notifyInfo.eventExtra != null)
                        jsonParam = JSON.parseObject(notifyInfo.eventExtra);
                }
                catch(Exception e){
                    Log.E("AlipayRtcClient", "recvUserEventReportNotify:parseObject failed:"+e.getMessage());
                }
                try{
                    remoteUserEventListener.onEvent(notifyInfo.eventType, notifyInfo.eventDesc, jsonParam);
                }
                catch(Exception e){
                    Log.W("AlipayRtcClient", "remoteUserEventListener.onEvent:"+e.getMessage());
                }

            }
        }

        // Success stores the device token and heartbeat period, restarts the device heartbeat loop
        // and immediately creates a room with the registration credentials. Failure schedules
        // another registration in 5000 ms, and each further failure schedules the next.
        @Override
        public void recvDeviceRegisterReply(DeviceRegisterResp resp) {
            Log.I("AlipayRtcClient", "recvDeviceRegisterReply, " + resp);

            if (resp.code == 0) {
                deviceToken = resp.token;
                deviceHeartbeatInterval = resp.heartbeatInterval;
                // removeCallbacks first, so re-registration does not leave two device heartbeat
                // loops running.
                handler.removeCallbacks(deviceHeartbeatRunnable);
                handler.post(deviceHeartbeatRunnable);

                // Creating the room straight after registering means the create reply then fetches
                // a room code, because doRegister set needRoomCode.
                CreateRoomParams params = new CreateRoomParams();
                params.signature = sign;
                params.subBiz = subBiz;
                params.bizName = bizName;
                params.uid = uid;
                createRoom(params);
            }
            else {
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
            // Any non-zero code triggers a fresh registration. A successful registration also
            // calls createRoom, which refuses while the client is in a room.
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

        // Refreshes the code 5 seconds before it expires: expired 60 schedules the next request in
        // 55000 ms, and 5 or less schedules nothing. Without an event listener the reply is
        // ignored, including the refresh.
        @Override
        public void recvRoomCode(RoomCodeResp resp) {
            Log.I("AlipayRtcClient", "recvRoomCode, " + resp);
            if (eventListener != null) {
                if (resp.code == 0) {
                    eventListener.onRoomCode(resp.roomCode);
                    //start timer to update room code
                    handler.removeCallbacks(getRoomCodeRunnable);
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
        // Resolving a room code yields room id and token, which go straight into joinRoom with the
        // stored registration credentials. A failure is reported as ERROR_JOIN_ROOM.
        @Override
        public void recvRoomInfo(RoomInfoResp resp) {
            Log.I("AlipayRtcClient", "recvRoomInfo, " + resp);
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
                notifyError(ErrorCode.ERROR_JOIN_ROOM, "recvRoomInfo failed, code = " + resp.code + ", msg = " + resp.msg);
            }
        }
    };
    /**
     * Single looper behind both handler and taskHandler, so posted work and timeout messages are
     * processed one at a time.
     */
    private HandlerThread handlerThread;

    /**
     * Connects the receiver to the sender, registers an event-report bridge, starts the worker
     * thread with both handlers, then builds the default peer parameters and the factory. The
     * parameters and factory exist before any publish or subscribe can use them.
     */
    public AlipayRtcClient(SignalSender signalSender, AppRTCAudioManager audioManager) {
        Log.I("AlipayRtcClient", "AlipayRtcClient");
        this.signalSender = signalSender;
        this.signalSender.setSignalReceiver(signalReceiver);

        this.audioManager = audioManager;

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
        // Other components look this bridge up by the interface's class name. It forwards to the
        // three reportEventToServer overloads, which drop events while not in room.
        ListenerManager.registListenerByName(ReportEventToServerListener.class.getName(), reportEventToServerListener);

        handlerThread = new HandlerThread("alipay_rtc_client_thread");
        handlerThread.start();
        handler = new HandlerWrapper(new Handler(this.handlerThread.getLooper()), null);
        handler.setHandlerName("alipay_rtc_client_thread");
        // Shares the looper with handler. Its messages run in the same sequence as runnables
        // posted through handler, so timeout handling cannot overlap that work.
        taskHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.I("AlipayRtcClient", "handleMessage msg=" + msg.what);
                switch (msg.what) {
                    // Codes 1024 and 1025 fall outside 0..921, so only this switch handles them.
                    // Code 1026 is also routed to onTimeout here, because the range check below
                    // does not cover it.
                    case StatisticsManager.MSG_TIME_COST:
                        AlipayRtcClient.this.sendCallTimeCostInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case StatisticsManager.MSG_QUALITY:
                        AlipayRtcClient.this.sendCallQualityStatsticsInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case 1026:
                        AlipayRtcClient.this.onTimeout(msg.what, msg.obj);
                        break;
                }
                // message codes 0..921 are timeout messages (publish, subscribe, invite, reply)
                if (msg.what >= 0 && msg.what <= 921) {
                    AlipayRtcClient.this.onTimeout(msg.what, msg.obj);
                }
            }
        };

        // Created before createPeerConnectionFactory, which takes the root EGL context from it for
        // the hardware codec factories.
        artvcViewHandler = new ARTVCViewHandler();

        this.initPeerconnectionParams();
        this.createPeerConnectionFactory();
    }

    /**
     * Closes the signalling sender and cancels all timeouts. It does not leave the room, release
     * streams or stop handlerThread.
     */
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

    /**
     * Re-attaching the receiver routes replies from the new sender to signalReceiver. A null
     * sender is stored without attaching anything.
     */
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
     * Takes effect at the next create or join reply for publishing, and when each posted
     * auto-subscribe task runs for subscribing.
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

    /**
     * Sends an empty extra string.
     */
    public void reportEventToServer(int eventCode, String eventDesc) {
        this.reportEventToServer(eventCode, eventDesc, "");
    }

    /**
     * Map extras are serialized with fastjson, so {feedId=f1} becomes {"feedId":"f1"}. A null map
     * becomes an empty string.
     */
    public void reportEventToServer(int eventCode, String eventDesc, Map extra) {
        String extraStr = "";
        if (null != extra) {
            extraStr =  JSON.toJSONString(extra);
        }

        this.reportEventToServer(eventCode, eventDesc, extraStr);
    }

    /**
     * Events are dropped without error until the client is in a room. Null description and extra
     * become empty strings, and each event carries the current session id and device time.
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

    /**
     * Refused while already in a room. Marks the request as in flight, cancels all pending
     * timeouts, sends the request, checks READ_PHONE_STATE, creates a fresh room report and arms
     * the room timeout. A timeout of 10 posts message 1026 after 10000 ms.
     */
    public void createRoom(CreateRoomParams params) {
        Log.I("AlipayRtcClient", "createRoom");
        if (isInRoom()) {
            this.notifyError(ErrorCode.ERROR_CREATE_ROOM, "is in room now, please leave room and try again!");
            return;
        }

        // Set before the request goes out, so a reply that arrives quickly is not mistaken for a
        // stale one.
        isOnTheWayRoom = true;
        // Timers from any earlier attempt are dropped, so they cannot fire against the new room.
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

            // Field trials are set before the request, using the bizName and subBiz just stored.
            // The reply sets them again after applying the room config.
            PeerConnectionFactory.initializeFieldTrials(this.getFieldTrials());

            this.signalSender.createRoom(roomReqInfo);

            photoStatePermissionRequestSuspended = false;
            // The phone-state permission is requested after the create request goes out, so a
            // missing grant does not block entering the room.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE);
                } else {
                    this.notifyError(ErrorCode.ERROR_READ_PHONE_STATE_PERMISSION, "no READ_PHONE_STATE permission");
                }
            }

            roomReportInfo = new RoomReportInfo();
            roomReportInfo.bizName = params.bizName;
            roomReportInfo.subBiz = params.subBiz;
            roomReportInfo.uid = params.uid;
            roomReportInfo.roomType = params.type;
            // createRoom records role 0, engine 0 and the caller's room type. joinRoom records
            // role 1, type 2 and the caller's envType as engine.
            roomReportInfo.roomRole = 0;
            roomReportInfo.roomEngine = 0;
            roomReportInfo.beginTimestamp = System.currentTimeMillis();

            // Armed last, once the report exists. The timeout handler leaves the room and sends
            // this report with ERROR_TIMEOUT.
            this.sendRoomTimeoutMsg(params.timeout);
        } else {
            this.notifyError(ErrorCode.ERROR_CREATE_ROOM, "params invalid, params = null!");
        }
    }

    /**
     * Same sequence as createRoom, except that room id and token are known in advance and stored
     * in roomParameters, and the room report is created before the permission check.
     */
    public void joinRoom(JoinRoomParams params) {
        Log.I("AlipayRtcClient", "joinRoom");
        if (isInRoom()) {
            this.notifyError(ErrorCode.ERROR_JOIN_ROOM, "is in room now, please leave room and try again!");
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
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE);
                } else {
                    this.notifyError(ErrorCode.ERROR_READ_PHONE_STATE_PERMISSION, "no READ_PHONE_STATE permission");
                }
            }

            this.sendRoomTimeoutMsg(params.timeout);
        } else {
            this.notifyError(ErrorCode.ERROR_JOIN_ROOM, "params invalid, params = null!");
        }
    }

    /**
     * The task id comes from the new request object before any check, so every result, failures
     * included, is reported against the id the caller gets back. Code 1 means null params, 3 means
     * an invite to the same invitee is pending, and 2 means not in room. The pending and in-room
     * checks stop the call only when an event listener is set.
     */
    public String invite(InviteParams params) {
        Log.I("AlipayRtcClient", "invite");
        InviteReqInfo reqInfo = new InviteReqInfo();
        String inviteTaskId = reqInfo.inviteTaskId;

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
        // Armed before the request is sent, so even an immediate server answer finds the timer
        // entry that recvInviteReply requires.
        this.sendInviteTimeoutMsg(params.timeout, timeoutParams);

        signalSender.invite(reqInfo);
        return inviteTaskId;
    }

    /**
     * Refuses a second reply for the same invite task while its reply timeout is pending,
     * reporting code 3. Otherwise it sends the answer with the caller's room and identity fields
     * and arms the reply timeout keyed by inviteTaskId. Null params report code 1 with a null id.
     */
    public void replyInvite(ReplyOfInviteParam param) {
        Log.I("AlipayRtcClient", "replyInvite");
        if (param != null) {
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

            this.sendReplyTimeoutMsg(param.timeout, param.inviteTaskId);
        } else {
            Log.E("AlipayRtcClient", "replyInvite failed, params = null");
            if (this.eventListener != null) {
                this.eventListener.onReplyResponse(null, 1, "params invalid, params = null!");
            }
        }
    }

    /**
     * Leaves only when some stream is published or subscribed, and stores the interrupt code first
     * so that streams closing afterwards carry it as pcClosedCode through onDisconnected.
     */
    public void leaveRoomWithInterupt(int eventCode){
        Log.I("AlipayRtcClient", "leaveRoomWithInterupt, subscriberStreamHandlerInfos.size() = " + subscriberStreamHandlerInfos.size() + ", publishStreamHandlerInfos.size() = " + publishStreamHandlerInfos.size());
        if (subscriberStreamHandlerInfos.size() > 0 || publishStreamHandlerInfos.size() > 0) {
            roomReportInfo.lastEventCode = eventCode;
            leaveRoom();
        }
    }

    /**
     * Sends the leave request and calls onLeaveRoom only while in room. The local teardown always
     * runs: in-flight and in-room flags cleared, every stream list released and emptied, the
     * standalone preview released, and all timeouts cancelled.
     */
    public void leaveRoom() {
        Log.I("AlipayRtcClient", "leaveRoom");
        if (isInRoom()) {
            LeaveRoomReqInfo reqInfo = new LeaveRoomReqInfo();
            reqInfo.sessionId = this.currentSessionId;
            this.signalSender.leaveRoom(reqInfo);

            // Room heartbeats stop here; the device heartbeat loop is not affected.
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
                    // pcClosedCode is set to 0 before each release, so streams closed by leaving
                    // record 0 unless onDisconnected later overwrites it with lastEventCode.
                    if (info.subscribeReportInfo != null) {
                        info.subscribeReportInfo.pcClosedCode = 0;
                    }
                }
                this.releaseResource(info);
            }
            this.subscriberStreamHandlerInfos.clear();
        }

        synchronized (unsubscribeStreamHandlerInfos) {
            this.unsubscribeStreamHandlerInfos.clear();
        }

        synchronized (publishStreamHandlerInfos) {
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos start");
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null) {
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
        // The standalone preview is released too, so a later startCameraPreview starts clean.
        this.releaseResource(cameraPreviewHandlerInfo);
        cameraPreviewHandlerInfo = null;
        this.clearAllTimeoutActions();
    }

    /**
     * Self-rescheduling room heartbeat. It stops on its own once isInRoom is false, so leaveRoom's
     * removeCallbacks is not the only way it ends. A heartbeatInterval of 15000 sends one
     * heartbeat every 15 s with the current session id.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isInRoom()){
                Log.W("AlipayRtcClient", "不在房间，不发送心跳");
                return;
            }

            HeartbeatReqInfo heartbeatReqInfo = new HeartbeatReqInfo();
            heartbeatReqInfo.sessionId = currentSessionId;

            signalSender.heartbeat(heartbeatReqInfo);
            handler.postDelayed(heartbeatRunnable, heartbeatInterval);
        }
    };

    /**
     * Entry to the device flow. It stores credentials for later room-code, heartbeat, room-info
     * and automatic create calls, and sets needRoomCode so rooms created afterwards fetch a code.
     * The register reply continues the flow.
     */
    public void doRegister(DeviceRegisterReq deviceRegisterReq) {
        Log.I("AlipayRtcClient", "doRegister");
        if (deviceRegisterReq == null) {
            Log.E("AlipayRtcClient", "doRegister failed, with params == null!");
        } else {

            needRoomCode = true;
            bizName = deviceRegisterReq.bizName;
            subBiz = deviceRegisterReq.subBiz;
            uid = deviceRegisterReq.uid;
            sign = deviceRegisterReq.sign;
            signalSender.deviceRegister(deviceRegisterReq);
        }
    }

    /**
     * Looks up the room behind a code; recvRoomInfo then joins it. The request carries
     * deviceToken, which is null until a registration has succeeded.
     */
    public void joinCode(String roomCode) {
        Log.I("AlipayRtcClient", "joinCode");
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

    /**
     * Each run sends a device heartbeat and an online-devices query, then reschedules itself after
     * deviceHeartbeatInterval seconds. In this class only the restart in recvDeviceRegisterReply
     * removes it.
     */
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

            handler.postDelayed(deviceHeartbeatRunnable, deviceHeartbeatInterval * 1000);
        }
    };

    /**
     * One-shot room-code refresh. recvRoomCode arms it again after each successful reply.
     */
    private Runnable getRoomCodeRunnable = new Runnable() {
        @Override
        public void run() {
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

    /**
     * Rejects a null config and any publish during a phone call. Screen sharing needs the
     * media-projection grant first, so its config is stored and a headless fragment asks for the
     * grant; onActivityResult continues with publishInner. Other sources go straight to
     * publishInner.
     */
    public void publish(PublishConfig config) {

        Log.I("AlipayRtcClient", "publish, " + config);

        if (config == null) {
            if (eventListener != null) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config is null", null);
            }
            return;
        }
        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "publish:phone call on , onError and return");
            reportEventToServer(ReportEventType.ON_PHONE_CALL_PUBLISH, "PHONE_CALL_PUBLISH");

            if (eventListener != null) {
                eventListener.onError(ErrorCode.ERROR_PHONE_CALL_ON, "phone call", null);
            }
            return;
        }

        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_SCREEN) {
            //存储屏幕共享的请求，
            this.screenSharedPublishConfig = config;
            // A screen share that is already published with the same audio source is refused
            // before the prompt is shown.
            if (isPublishConfigDuplicated(config)) {
                if (eventListener != null) {
                    eventListener.onError(ErrorCode.ERROR_SCREEN_CAPTURE_IS_RUNNING, "Screen Capture is running, please stop and retry!", null);//怎么区分本地发起的error和服务器的error？
                }
                return;
            }

            activeScreenCapturePermissionFragment();
        } else {
            publishInner(config);
        }
    }

    /**
     * 真正的“发起"流操作
     */
    public void publishInner(PublishConfig config) {

        Log.I("AlipayRtcClient", "publishInner, " + config);

        // Checked again here because auto-publish and permission retries call publishInner
        // directly, without passing through publish.
        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "publishInner:phone call on , onError and return");
            reportEventToServer(ReportEventType.ON_PHONE_CALL_PUBLISH, "PHONE_CALL_PUBLISH");

            if (eventListener != null) {
                eventListener.onError(ErrorCode.ERROR_PHONE_CALL_ON, "phone call", null);
            }
            return;
        }

        // Rejects null, a second publish of the same video and audio source pair, and a config
        // with neither source.
        if (checkPublishConfig(config) == false) {
            return;
        }
        // Stored before the permission checks, so onRequestPermissionsResult can retry exactly
        // this publish.
        currentPublishConfig = config;              //保存参数

        PeerConnectionHandler.AudioVideoFormat restoreFormat = new PeerConnectionHandler.AudioVideoFormat();
        restoreFormat.enableVideo = config.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL;
        VideoProfile videoProfileSetValue = config.videoProfile;
        VideoFormat videoFormat;
        // Custom profiles take width, height and fps from the config. A max bitrate of -1 asks
        // VideoFormat to derive one from resolution and fps; any other value is used as given.
        if (videoProfileSetValue == VideoProfile.PROFILE_CUSTOM) {
            videoFormat = new VideoFormat(VideoProfile.PROFILE_CUSTOM);
            videoFormat.videoWidth = config.videoCustomWidth;
            videoFormat.videoHeight = config.videoCustomHeight;
            videoFormat.fps = config.videoCustomFps;
            if (config.videoCustomMaxBitrate != -1) {
                videoFormat.videoBitrate = config.videoCustomMaxBitrate;
            } else {
                videoFormat.setMaxBitrateFromResolution(config.videoCustomWidth, config.videoCustomHeight, config.videoCustomFps);
            }
        } else {
            videoFormat = new VideoFormat(videoProfileSetValue);
        }
        restoreFormat.videoWidth = videoFormat.videoWidth;
        restoreFormat.videoHeight = videoFormat.videoHeight;
        restoreFormat.videoFps = videoFormat.fps;
        restoreFormat.videoBitrate = videoFormat.videoBitrate;
        restoreFormat.enableAudio = config.audioSource != PublishAudioSource.AUDIO_SOURCE_NULL;

        // 权限检测
        publishPermissionRequestSuspended = false;
        // A missing mic permission stops the publish until the grant callback resumes it. Audio is
        // checked before camera, so a user missing both is asked twice, one prompt per retry.
        if (restoreFormat.enableAudio && !AppCommonUtility.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            Log.D("AlipayRtcClient", "publishInner, request audio permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requesetPermission(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PUBLISH);
            } else {
                notifyError(ErrorCode.ERROR_MIC_PERMISSION, "no mic permission");
            }
            return;
        }

        if (restoreFormat.enableVideo) {
            if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
                Log.D("AlipayRtcClient", "publishInner, request camera permission");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PUBLISH);
                } else {
                    notifyError(ErrorCode.ERROR_CAMERA_PERMISSION, "no camera permission");
                }
                return;
            }
        }

        // An entry already publishing this video source is reused for the camera case.
        // isNewCreatedInfo decides below whether the entry still has to be added to the list.
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
        boolean isNewCreatedInfo = false;
        if (streamHandlerInfo == null) {
            isNewCreatedInfo = true;
        }

        switch (config.videoSource) {
            case VIDEO_SOURCE_CAMERA: {
                if (streamHandlerInfo == null) {
                    // A running preview is taken over as the camera stream, so its view and
                    // handler continue without restarting capture. Without a preview a new camera
                    // view and handler are built.
                    if (cameraPreviewHandlerInfo != null) {
                        streamHandlerInfo = cameraPreviewHandlerInfo;
                        cameraPreviewHandlerInfo = null;
                    } else {
                        streamHandlerInfo = startCameraPreviewInner();
                    }
                }
                break;
            }
            case VIDEO_SOURCE_SCREEN:
            case VIDEO_SOURCE_CUSTOM: {
                // Screen and custom sources are built by startCustomPublish, whose view supplies
                // the capturer for the handler.
                streamHandlerInfo = startCustomPublish(config.videoSource);
                break;
            }
            case VIDEO_SOURCE_NULL: {
                // Audio-only publishing has no view and is built from a copy of publishParams with
                // video sending turned off.
                streamHandlerInfo = startOnlyAudioPublish();
                break;
            }
            default:
                break;
        }
        // The handler gets the same width, height, fps and bitrate that the request below
        // advertises.
        streamHandlerInfo.handler.updateAudioVideoFormat(restoreFormat);    //更新音视频格式
        streamHandlerInfo.publishConfig = config;

        PublishReqInfo publishReqInfo = new PublishReqInfo();
        publishReqInfo.sessionId = currentSessionId;
        // The tag is the source's string form; recvPublishReply maps it back with
        // StringToVideoSource to find this entry.
        publishReqInfo.StreamTag = config.videoSource + "";
        publishReqInfo.fps = restoreFormat.videoFps;
        publishReqInfo.maxBitrate = restoreFormat.videoBitrate;
        publishReqInfo.resolution = restoreFormat.videoWidth + "x" + restoreFormat.videoHeight;
        publishReqInfo.audioEnable = restoreFormat.enableAudio;
        publishReqInfo.videoEnable = restoreFormat.enableVideo;

        //report the publish
        if (roomReportInfo != null) {
            // Report offsets count from the room's begin time. A room started at 5000 and a
            // publish at 8200 gives publish = 3200.
            PublishReportInfo publishReportInfo = new PublishReportInfo();
            publishReportInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
            publishReportInfo.videoEnable = restoreFormat.enableVideo ? 1 : 0;
            publishReportInfo.audioEnable = restoreFormat.enableAudio ? 1 : 0;
            publishReportInfo.fps = restoreFormat.videoFps;
            publishReportInfo.bitrate = restoreFormat.videoBitrate;
            publishReportInfo.resolution = restoreFormat.videoWidth + "x" + restoreFormat.videoHeight;
            publishReportInfo.publish = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            publishReportInfo.useBloxRender = MpaasConfig.canUseBloxRenderer() ? 1 : 0;
            streamHandlerInfo.publishReportInfo = publishReportInfo;
        }

        // Timeout of config.timeout seconds. Its message code comes from the publish range that
        // onTimeout treats as publish timeouts.
        sendPublishTimeoutMsg(config.timeout, streamHandlerInfo);

        if (isNewCreatedInfo) {
            storePublishStreamHandlerInfo(streamHandlerInfo);
        }
        // sent once the stream is stored, so that its reply finds it
        signalSender.publish(publishReqInfo);
    }

    /**
     * Iterates over a copy because unpublish removes entries from publishStreamHandlerInfos. The
     * same thread re-enters this lock inside unpublish.
     */
    public void unpublishAll() {
        Log.I("AlipayRtcClient", "unpublishAll");
        synchronized (publishStreamHandlerInfos) {
            List<StreamHandlerInfo> temp = new ArrayList<>(publishStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : temp) {
                if ((streamHandlerInfo != null) && (streamHandlerInfo.publishConfig != null)) {
                    UnpublishConfig config = new UnpublishConfig();
                    config.videoSource = streamHandlerInfo.publishConfig.videoSource;
                    config.audioSource = streamHandlerInfo.publishConfig.audioSource;
                    unpublish(config, null);
                }
            }
        }
    }

    public void unpublish(UnpublishConfig config) {
        unpublish(config, null);
    }

    /**
     * A null config becomes a default UnpublishConfig, whose videoSource selects the stream. The
     * finish listener is wrapped onto the entry before release, so the close callback can reach
     * it. The entry is released and parked in the unpublish list before the request is sent, and
     * recvUnpublishReply reports the outcome. With no match, UNPUBLISH_FAIL is reported and the
     * listener finishes immediately.
     */
    public void unpublish(UnpublishConfig config, UnpublishFinishListener listener) {

        Log.I("AlipayRtcClient", "unpublish,config=" + config + " listener=" + listener);
        Log.W("debug", "unpublish,config=" + config + " listener=" + listener);

        if (config == null) {
            config = new UnpublishConfig();
        }

        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
        if (streamHandlerInfo != null) {

            if (listener != null) {
                streamHandlerInfo.unpublishFinishAutoListener = new UnpublishFinishAutoListener(listener);
            }

            // sessionId and streamId come from the publish reply; if that reply never arrived they
            // are null in the request.
            UnpublishReqInfo reqInfo = new UnpublishReqInfo();
            reqInfo.sessionId = streamHandlerInfo.sessionId;
            reqInfo.streamId = streamHandlerInfo.streamId;
            releasePublishSource(streamHandlerInfo);

            signalSender.unpublish(reqInfo);
        } else {
            if (eventListener != null) {
                eventListener.onUnpublishEvent(config, PublishEventCode.UNPUBLISH_FAIL,
                        "unpublish config is invalid!");
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * 外部函数
     */
    public void releasePublishSource(StreamHandlerInfo streamHandlerInfo) {
        Log.I("AlipayRtcClient", "releasePublishSource, " + streamHandlerInfo);
        if (streamHandlerInfo != null) {
            // Releasing closes the handler and view. Removing the entry lets the same source be
            // published again, and parking it lets recvUnpublishReply find it by stream id.
            releaseResource(streamHandlerInfo);
            removePublishStreamHandlerInfo(streamHandlerInfo);
            if (streamHandlerInfo.publishReportInfo != null) {
                streamHandlerInfo.publishReportInfo.pcClosedCode = 0;
            }

            //添加到缓存区
            storeUnpublishStreamHandlerInfo(streamHandlerInfo);
        }
    }

    /**
     * Does nothing unless the degradation config is enabled; the preference applies to the stream
     * currently publishing that source.
     */
    public void setPublishVideoDegradationPreference(PublishVideoSource source, int preference) {
        if (!degradationPreferenceConfig.isEnable()) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference disable");
            return;
        }
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(source);
        if (info != null && info.handler != null) {
            info.handler.setVideoDegradationPreference(preference);
        } else {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference: " + "streamHandlerInfo = " + info + " handler = " + (info == null ? "N/A" : info.handler));
        }
    }

    /**
     * Returns MAINTAIN_FRAMERATE when the feature is off and UNDEFINED when no stream publishes
     * that source.
     */
    public int getPublishVideoDegradationPreference(PublishVideoSource source) {
        if (!degradationPreferenceConfig.isEnable()) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference disable");
            return RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value;
        }
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(source);
        if (info != null && info.handler != null) {
            return info.handler.getVideoDegradationPreference();
        } else {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference: " + "streamHandlerInfo = " + info + " handler = " + (info == null ? "N/A" : info.handler));
            return RtpParameters.DegradationPreference.UNDEFINED.value;
        }
    }

    /**
     * Phone calls block subscribing. The feed must be in the roster, and only one entry per feed
     * id may exist. A new entry is added under the list lock before anything is sent, so two calls
     * for the same feed cannot both proceed. Then the report and timeout are set up, and the
     * request id is stored under the lock the reply lookup uses. Failures reach the app only for
     * normal users.
     */
    public void subscribe(SubscribeConfig config) {
        Log.I("AlipayRtcClient", "subscribe");

        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "subscribe:phone call on , onError and return");
            reportEventToServer(ReportEventType.ON_PHONE_CALL_SUBSCRIBE, "PHONE_CALL_SUBSCRIBE");

            if (isNormalUser(config.info.uid)) {
                if (eventListener != null) {
                    eventListener.onError(ErrorCode.ERROR_PHONE_CALL_ON, "phone call", null);
                }
            }
            return;
        }

        if (config != null && config.info != null) {
            // Feeds are subscribable only after a notification has put them in the roster.
            if (getFeedInfoFromFeedId(config.info.feedId) == null) {
                Log.I("AlipayRtcClient", "subscribe:feed not exist");
                if (isNormalUser(config.info.uid)) {
                    if (eventListener != null) {
                        eventListener.onSubscribeEvent(config.info, SubscribeEventCode.SUBSCRIBE_FAIL, "invalid arguement:feed is not exist", null);
                    }
                }
                return;
            }

            if (config.info.feedId != null) {
                boolean isExist = false;
                StreamHandlerInfo streamHandlerInfo = null;
                // Lookup and insert happen under one lock, so the check for an existing entry and
                // the add cannot be split by another subscribe.
                synchronized (subscriberStreamHandlerInfos) {
                    for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                        if (info != null && info.feedInfo != null && info.feedInfo.feedId != null && info.feedInfo.feedId.equals(config.info.feedId)) {
                            isExist = true;
                            streamHandlerInfo = info;
                            break;
                        }
                    }
                    if (!isExist) {
                        streamHandlerInfo = new StreamHandlerInfo();
                        streamHandlerInfo.feedInfo = config.info;
                        streamHandlerInfo.subscribeConfig = config;

                        subscriberStreamHandlerInfos.add(streamHandlerInfo);//避免重复subscribe
                    }
                }

                if (isExist) {
                    if (isNormalUser(config.info.uid)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeEvent(config.info, SubscribeEventCode.SUBSCRIBE_FAIL,
                                    "subscribe failed current feed is in subscribed status, please unsubscribe it and try again", null);
                        }
                    }
                    return;
                }

                SubscribeReqInfo reqInfo = new SubscribeReqInfo();
                reqInfo.feedId = config.info.feedId;
                reqInfo.sessionId = currentSessionId;
                reqInfo.audioEnable = config.options.recvAudio;
                reqInfo.videoEnable = config.options.recvVideo;
                //report the subscribe and start its timer before the request: its reply can come back at once
                if (roomReportInfo != null) {
                    SubscribeReportInfo subscribeReportInfo = new SubscribeReportInfo();
                    subscribeReportInfo.feedId = config.info.feedId;

                    subscribeReportInfo = roomReportInfo.setValuesToSubscribeReportInfo(subscribeReportInfo);
                    if (config.options != null) {
                        subscribeReportInfo.recvVideo = config.options.recvVideo ? 1 : 0;
                        subscribeReportInfo.recvAudio = config.options.recvAudio ? 1 : 0;
                    }
                    subscribeReportInfo.feedId = config.info.feedId;
                    subscribeReportInfo.subscribe = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
                    subscribeReportInfo.useBloxRender = MpaasConfig.canUseBloxRenderer() ? 1 : 0;
                    streamHandlerInfo.subscribeReportInfo = subscribeReportInfo;
                }
                // The timeout in seconds comes from the subscribe options. When it fires,
                // onTimeout releases the entry and reports SUBSCRIBE_FAIL.
                sendSubscribeTimeoutMsg(streamHandlerInfo, config.options.timeout);
                // The request id returned by the sender is kept on the entry, to match the
                // server's reply later. The reply can come back before the sender returns: it
                // looks the entry up under this lock, so it waits until the id is kept.
                synchronized (subscriberStreamHandlerInfos) {
                    streamHandlerInfo.subscribeRequestId = signalSender.subscribe(reqInfo);
                }
            } else {
                Log.W("AlipayRtcClient", "subscribe:invalid arguement:feedId is null");
                if (isNormalUser(config.info.uid)) {
                    if (eventListener != null) {
                        eventListener.onSubscribeEvent(config.info, SubscribeEventCode.SUBSCRIBE_FAIL, "invalid arguement:feedId is null", null);
                    }
                }
            }
        }
    }

    /**
     * Copies the list because unsubscribe removes entries. unsubscribe takes the same lock again
     * on this thread.
     */
    public void unsubscribeAll() {
        Log.I("AlipayRtcClient", "unsubscribeAll");

        synchronized (subscriberStreamHandlerInfos) {
            List<StreamHandlerInfo> temp = new ArrayList<>(subscriberStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : temp) {
                if ((streamHandlerInfo != null) && (streamHandlerInfo.feedInfo != null)) {
                    UnsubscribeConfig config = new UnsubscribeConfig();
                    config.feedInfo = streamHandlerInfo.feedInfo;
                    unsubscribe(config, null);
                }
            }
        }
    }

    public void unsubscribe(UnsubscribeConfig config) {
        unsubscribe(config, null);
    }

    /**
     * Finds the entry by FeedInfo equality and parks it in the unsubscribe list. If neither the
     * subscribe reply nor the connection has marked it yet (CON_INIT), it only sets isUnsubscribe
     * and returns, and recvSubscribeReply or onConnected call unsubscribe again later. Otherwise
     * the entry is marked CON_DESTROY and removed, the request is sent, and resources are
     * released.
     */
    public void unsubscribe(UnsubscribeConfig config, UnsubscribeFinishListener listener) {
        Log.I("AlipayRtcClient", "unsubscribe,client");

        if (config != null && config.feedInfo != null) {

            //首先加入unsubscribe列表
            StreamHandlerInfo info = null;
            synchronized (subscriberStreamHandlerInfos) {
                for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                    if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null) {
                        if (config.feedInfo.equals(streamHandlerInfo.feedInfo)) {
                            info = streamHandlerInfo;
                            unsubscribeStreamHandlerInfos.add(streamHandlerInfo);
                            break;
                        }
                    }
                }
            }

            //继续unsubscribe工作
            if (info != null) {

                UnsubscribeReqInfo reqInfo = new UnsubscribeReqInfo();
                reqInfo.sessionId = info.sessionId;
                reqInfo.streamId = info.streamId;
                //发送去订阅的请求后，立刻释放资源

                synchronized (subscriberStreamHandlerInfos) {
                    // Set under the lock so that recvSubscribeReply and onConnected see it
                    // together with condition.
                    info.isUnsubscribe = true;

                    if (listener != null) {
                        info.addUnsubscribeFinishListener(listener);
                    }
                    // Teardown proceeds only after the reply or the connection callback has marked
                    // the entry; CON_DESTROY records that it was torn down.
                    if (info.condition == StreamHandlerInfo.CON_REPLY_DONE || info.condition == StreamHandlerInfo.CON_PC_DONE) {
                        info.condition = StreamHandlerInfo.CON_DESTROY;
                        removeSubscribeHandlerInfo(info);
                    } else {
                        return;     //不再释放
                    }
                }
                // The request goes out before releaseResource closes the handler, so the server
                // learns about the unsubscribe even if the local close is slow.
                signalSender.unsubscribe(reqInfo);
                releaseResource(info);
                if (info.subscribeReportInfo != null) {
                    info.subscribeReportInfo.pcClosedCode = 0;
                }
            } else {
                // No matching entry. The failure is still reported for normal users, and the
                // caller's listener is delivered through onUnsubscribeWithHandlerEvent so a
                // waiting caller is not left pending.
                if (isNormalUser(config.feedInfo.uid)) {
                    if (eventListener != null) {
                        eventListener.onUnsubscribeEvent(config.feedInfo, SubscribeEventCode.UNSUBSCRIBE_FAIL, "unsubscribe config is invalid");
                    }
                }
                if (listener != null && eventListener != null) {
                    ArrayList<UnsubscribeFinishListener> listenerList = new ArrayList<>();
                    listenerList.add(listener);
                    eventListener.onUnsubscribeWithHandlerEvent(listenerList);

                }

            }
        }
    }

    /**
     * Only camera and audio-only configs are stored; other sources are logged and ignored.
     */
    public void setAutoPublishConfig(PublishConfig config) {
        Log.I("AlipayRtcClient", "setAutoPublishConfig");

        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA || config.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL) {
            autoPublishConfig = config;
        } else {
            Log.E("AlipayRtcClient", "setAutoPublishConfig with invalid video source, " + config.videoSource);
        }
    }

    /**
     * Turning off both audio and video also turns automatic subscription off. Turning one back on
     * does not re-enable it.
     */
    public void setAutoSubscribeConfig(SubscribeConfig config) {
        Log.I("AlipayRtcClient", "setAutoSubscribeConfig");
        autoSubscribeConfig = config;

        //默认为自动subscribe，SubscribeConfig 其中recvVideo和recvAudio如果设置为false 则不进行subscribe
        if (config.options.recvVideo == false && config.options.recvAudio == false) {
            Log.W("AlipayRtcClient", "recvVideo == false && recvAudio == false , set autoSubscribe = false");
            autoSubscribe = false;
        }
    }

    public PublishConfig getCurrentAutoPublishConfig() {
        Log.I("AlipayRtcClient", "getCurrentAutoPublishConfig");
        return autoPublishConfig;
    }

    /**
     * Needs the camera permission. Without it a request is made and the grant callback calls this
     * method again. Any earlier preview is released first, so repeated calls keep one preview
     * handler.
     */
    public void startCameraPreview() {
        Log.I("AlipayRtcClient", "startCameraPreview");

        previewPermissionRequestSuspended = false;
        if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
            Log.D("AlipayRtcClient", "startCameraPreview, request permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requesetPermission(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PREVIEW);
            } else {
                notifyError(ErrorCode.ERROR_CAMERA_PERMISSION, "no camera permission");
            }
            return;
        }

        releaseResource(cameraPreviewHandlerInfo);
        cameraPreviewHandlerInfo = startCameraPreviewInner();
    }

    /**
     * A published camera stream is unpublished first, then the standalone preview handler is
     * released.
     */
    public void stopPreview() {
        Log.I("AlipayRtcClient", "stopPreview");
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if (info != null) {
            UnpublishConfig config = new UnpublishConfig();
            unpublish(config);
        }
        if (cameraPreviewHandlerInfo != null) {
            releaseResource(cameraPreviewHandlerInfo);
            cameraPreviewHandlerInfo = null;
        }
    }

    /**
     * Only a published camera stream is switched; a preview-only handler is not.
     */
    public void switchCamera() {
        Log.I("AlipayRtcClient", "switchCamera");
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if (info != null && info.handler != null) {
            info.handler.switchCamera();
        }
    }

    //设置静音等

    /**
     * 静音/取消静音本地视频流
     */
    public void muteLocalVideo(LocalVideoInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalVideo muted=" + muted);
        // Falls back to the standalone preview when the source is not published, so muting works
        // before publishing. The change is also reported to the server, which happens only while
        // in room. onPeerConnectionStatsReady calls this for bandwidth-based muting as well.
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(info.videoSource);
        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            if(cameraPreviewHandlerInfo != null && cameraPreviewHandlerInfo.handler != null){
                streamHandlerInfo = cameraPreviewHandlerInfo;
                Log.I("AlipayRtcClient", "muteLocalVideo preview");
            } else {
                Log.I("AlipayRtcClient", "muteLocalVideo null null");
                return;
            }
        }

        streamHandlerInfo.handler.setCameraEnable(!muted);
        Log.I("AlipayRtcClient", "setCameraEnableEnd mute="+muted);
        if (muted) {
            reportEventToServer(ReportEventType.ON_MUTE_LOCAL_VIDEO_TRUE, "DISABLE_LOCAL_VIDEO");
        } else {
            reportEventToServer(ReportEventType.ON_MUTE_LOCAL_VIDEO_FALSE, "ENABLE_LOCAL_VIDEO");
        }
    }

    /**
     * 静音/取消静音所有推流的视频
     */
    public void muteAllLocalVideo(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllLocalVideo");
        // Only published streams are toggled; the standalone preview is unchanged and nothing is
        // reported.
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if(streamHandlerInfo != null && streamHandlerInfo.handler != null){
                    streamHandlerInfo.handler.setCameraEnable(!muted);
                }
            }
        }
    }

    /**
     * 静音/取消静音订阅的远端推流视频
     */
    public void muteRemoteVideo(RemoteVideoInfo info, boolean rval) {
        Log.I("AlipayRtcClient", "muteRemoteVideo");
        // Stops at the first entry for the feed id and reports the change with that feed id as
        // extra.
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if(streamHandlerInfo != null && streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.feedId != null){
                if(info != null && streamHandlerInfo.feedInfo.feedId.equals(info.feedId) ){
                    if(streamHandlerInfo.handler!=null) {
                        streamHandlerInfo.handler.setVideoEnable(!rval);
                    }
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("feedId", streamHandlerInfo.feedInfo.feedId);
                    if (rval) {
                        reportEventToServer(ReportEventType.ON_MUTE_OTHERS_VIDEO_TRUE, "DISABLE_OTHERS_VIDEO", eventParams);
                    } else {
                        reportEventToServer(ReportEventType.ON_MUTE_OTHERS_VIDEO_FALSE, "ENABLE_OTHERS_VIDEO", eventParams);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 静音/取消静音订阅的所有远端推流视频
     */
    public void muteAllRemoteVideo(boolean rval) {
        Log.I("AlipayRtcClient", "muteAllRemoteVideo");
        // One event report is sent for each stream that has a handler.
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            streamHandlerInfo.handler.setVideoEnable(!rval);
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
            if (rval) {
                reportEventToServer(ReportEventType.ON_MUTE_OTHERS_VIDEO_TRUE, "DISABLE_OTHERS_VIDEO", eventParams);
            } else {
                reportEventToServer(ReportEventType.ON_MUTE_OTHERS_VIDEO_FALSE, "ENABLE_OTHERS_VIDEO", eventParams);
            }
        }
    }

    /**
     * 静音/取消静音本地音频麦克风
     */
    public void muteLocalAudio(LocalAudioInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalAudio muted=" + muted);
        // The camera stream's handler is toggled whatever the LocalAudioInfo says, and
        // WebRtcAudioRecord's static microphone mute is set as well. An audio-only publish
        // therefore has only its microphone muted.
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);

        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            return;
        }

        streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
        WebRtcAudioRecord.setMicrophoneMute(muted);
        if (muted) {
            reportEventToServer(ReportEventType.ON_MUTE_LOCAL_AUDIO_TRUE, "DISABLE_LOCAL_AUDIO");
        } else {
            reportEventToServer(ReportEventType.ON_MUTE_LOCAL_AUDIO_FALSE, "ENABLE_LOCAL_AUDIO");
        }
    }

    /**
     * 静音/取消静音所有推流的本地音频麦克风
     */
    public void muteAllLocalAudio(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllLocalAudio");
        // The static microphone mute is set once for each stream with a handler, always to the
        // same value.
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if(streamHandlerInfo != null && streamHandlerInfo.handler != null){
                    streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
                    WebRtcAudioRecord.setMicrophoneMute(muted);
                }
            }
        }
    }

    /**
     * 静音/取消静音订阅的远端推流音频
     */
    public void muteRemoteAudio(RemoteAudioInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteRemoteAudio");
        // Stops at the first entry whose feed id matches and reports the change with that feed id.
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo != null && info != null) {
                if (streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.feedId != null) {
                    if (streamHandlerInfo.feedInfo.feedId.equals(info.feedId)) {
                        if (streamHandlerInfo.handler != null) {
                            streamHandlerInfo.handler.setRemoteAudioEnabled(!muted);
                        }
                        Map<String, String> eventParams = new HashMap<String, String>();
                        eventParams.put("feedId", info.feedId);
                        if (muted) {
                            reportEventToServer(ReportEventType.ON_MUTE_OTHERS_AUDIO_TRUE, "DISABLE_OTHERS_AUDIO", eventParams);
                        } else {
                            reportEventToServer(ReportEventType.ON_MUTE_OTHERS_AUDIO_FALSE, "ENABLE_OTHERS_AUDIO", eventParams);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 静音/取消静音订阅的所有的远端推流音频
     */
    public void muteAllRemoteAudio(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllRemoteAudio");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if(streamHandlerInfo != null && streamHandlerInfo.handler != null){
                streamHandlerInfo.handler.setRemoteAudioEnabled(!muted);
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
                if (muted) {
                    reportEventToServer(ReportEventType.ON_MUTE_OTHERS_AUDIO_TRUE, "DISABLE_OTHERS_AUDIO", eventParams);
                } else {
                    reportEventToServer(ReportEventType.ON_MUTE_OTHERS_AUDIO_FALSE, "ENABLE_OTHERS_AUDIO", eventParams);
                }
            }
        }
    }

    /**
     * 启动或关闭扬声器(默认启动听筒，如果设置为扬声器就和听筒形成自由切换)
     */
    public void enalbeSpeaker(boolean val)
    {
        // With no audio manager nothing happens and nothing is reported. Otherwise the default
        // device becomes speaker or earpiece.
        Log.I("AlipayRtcClient", "enalbeSpeaker");
        if (audioManager != null) {
            audioManager.setDefaultAudioDevice(val ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
            if (val) {
                reportEventToServer(ReportEventType.ON_CHANGE_TO_SPEAKER_PHONE, "CHANGE_TO_SPEAKER_PHONE");
            } else {
                reportEventToServer(ReportEventType.ON_CHANGE_TO_EARPIECE, "CHANGE_TO_EARPIECE");
            }
        }
    }

    //getter

    /**
     * 获取远端订阅的成员
     */
    public List<ParticipantInfo> getRemoteParticipants() {
        // The live roster list is returned, not a copy. Code iterating it while notifications
        // arrive should lock on it, as this class does.
        Log.I("AlipayRtcClient", "getRemoteParticipants");
        return currentRoomParticipants;
    }

    /**
     * 本地或远端画面截屏
     */
    public void snapshot(final FeedInfo info) {
        // A FeedInfo with no uid names a local stream. Its tag picks the publishing source, with
        // camera used for unknown tags, and the bitmap is taken on the client thread. Otherwise
        // the matching subscriber's view is captured there. Each branch answers through
        // onSnapShotComplete, with a null bitmap when nothing could be captured.
        Log.I("AlipayRtcClient", "snapshot");
        if(info == null || !isInRoom()){
            if (eventListener != null) {
                eventListener.onSnapShotComplete(null, info);
            }
            return;
        }
        if(info.uid == null || info.uid.length() == 0){
            handler.post(new Runnable() {
                public void run() {
                    PublishVideoSource videoSource = StringToVideoSource(info.tag);
                    if (videoSource == null) {
                        videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
                    }
                    Bitmap map = null;
                    StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
                    // Local streams only match when the app's FeedInfo equals the one
                    // startCustomPublish created for that stream.
                    if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.equals(info)) {
                        // 获取本地画面
                        if (streamHandlerInfo.artvcView != null) {
                            map = streamHandlerInfo.artvcView.getBitmap();
                        } else {
                            Log.E("AlipayRtcClient", "snapshot error with artvcView == null");
                        }
                    } else {
                        Log.E("AlipayRtcClient", "snapshot error with invalid feedInfo");
                    }
                    if (eventListener != null) {
                        eventListener.onSnapShotComplete(map, info);
                    }
                }
            });
        } else {
            boolean isSendCmd = false;
            for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                if(streamHandlerInfo != null && streamHandlerInfo.feedInfo != null){
                    // 查找与 info 对应的远端订阅流
                    if (streamHandlerInfo.feedInfo.equals(info)) {
                        // 获取远端画面
                        final StreamHandlerInfo streamHandlerInfo2 = streamHandlerInfo;
                        handler.post(new Runnable() {
                            public void run() {
                                Bitmap map = null;
                                if (streamHandlerInfo2.artvcView != null) {
                                    map = streamHandlerInfo2.artvcView.getBitmap();
                                } else {
                                    Log.E("AlipayRtcClient", "snapshot error with artvcView == null!");
                                }
                                if (eventListener != null) {
                                    eventListener.onSnapShotComplete(map, info);
                                }
                            }
                        });
                        isSendCmd = true;
                        break;
                    }
                }
            }
            // No subscribed stream matched, so the app is answered at once with a null bitmap.
            if (!isSendCmd && eventListener != null) {
                eventListener.onSnapShotComplete(null, info);
            }
        }
    }

    public void setCpuMonitor(CpuMonitor cpuMonitor)
    {
        Log.I("AlipayRtcClient", "setCpuMonitor");
        this.cpuMonitor=cpuMonitor;
    }

    /**
     * 获取本地的音视屏权限（activity调用）
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
        Log.D("AlipayRtcClient", "onRequestPermissionsResult: " + requestCode);
        // 权限请求被挂起, 记录下来稍后再处理
        if (permissions!=null&& permissions.length == 0) {
            Log.W("AlipayRtcClient", "onRequestPermissionsResult suspended!");
            // An empty permissions array means the request was interrupted. The flag makes the
            // next non-empty result retry the action.
            if (requestCode == REQUEST_CODE_PREVIEW) {
                previewPermissionRequestSuspended = true;
                return;
            } else if (requestCode == REQUEST_CODE_PUBLISH) {
                publishPermissionRequestSuspended = true;
                return;
            } else if (requestCode == REQUEST_CODE_PHONE_STATE) {
                photoStatePermissionRequestSuspended = true;
                return;
            }
        } else if (permissions != null) {

            if (requestCode == REQUEST_CODE_PREVIEW) {
                // Preview 权限返回
                for (int i = 0; i < permissions.length; i++) {
                    // Granting the camera reruns startCameraPreview, which checks again and builds
                    // the preview.
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(ErrorCode.ERROR_CAMERA_PERMISSION, "no camera permission");
                        } else {
                            startCameraPreview();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_PUBLISH) {
                // Publish(连麦) 权限返回
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(ErrorCode.ERROR_CAMERA_PERMISSION, "no camera permission");
                        } else {
                            // Each grant reruns the whole publish with the saved config. If camera
                            // and mic were granted in one result, publishInner runs once per
                            // grant, and the second run is refused by the duplicate check.
                            publishInner(this.currentPublishConfig);
                        }
                    } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(ErrorCode.ERROR_MIC_PERMISSION, "no mic permission");
                        } else {
                            publishInner(this.currentPublishConfig);
                        }
                    }
                }

            } else if (requestCode == REQUEST_CODE_PHONE_STATE) {
                // READ_PHONE_STATE 权限返回
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    notifyError(ErrorCode.ERROR_READ_PHONE_STATE_PERMISSION, "no READ_PHONE_STATE permission");
                    return;
                }
            }

            // Runs after any non-empty result. startCameraPreview and publishInner clear their
            // flag on entry, so each suspended action is retried once.
            if(previewPermissionRequestSuspended) {
                startCameraPreview();
            }

            if(publishPermissionRequestSuspended) {
                publishInner(this.currentPublishConfig);
            }

            // The phone-state permission is requested again if it is still missing.
            if (photoStatePermissionRequestSuspended) {
                photoStatePermissionRequestSuspended = false;
                if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT >= 23)
                        requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE);
                    else {
                        notifyError(ErrorCode.ERROR_READ_PHONE_STATE_PERMISSION, "no READ_PHONE_STATE permission");
                        return;
                    }
                }
            }
        } else {
             Log.E("AlipayRtcClient", "onRequestPermissionsResult error with permissions == null");
        }
    }

    /**
     * 获取所有推流状态视频
     */
    public Map<PublishVideoSource, Boolean> getAllPublishVideoStates() {
        // Keyed by source, so there is at most one state per source. An entry without a publish
        // config is reported as camera.
        Log.I("AlipayRtcClient", "getAllPublishVideoStates");
        Map<PublishVideoSource, Boolean> states = new HashMap<PublishVideoSource, Boolean>();
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                    continue;
                }
                boolean isActive = streamHandlerInfo.handler.isLocalVideoEnabled();
                states.put(streamHandlerInfo.publishConfig == null ? PublishVideoSource.VIDEO_SOURCE_CAMERA : streamHandlerInfo.publishConfig.videoSource, isActive);
            }
            return states;
        }
    }

    /**
     * 获取所有推流状态音频
     */
    public Map<PublishAudioSource, Boolean> getAllPublishAudioStates() {
        // All streams share the AUDIO_SOURCE_MIC key, so the last stream with a handler decides
        // the value.
        Log.I("AlipayRtcClient", "getAllPublishAudioStates");
        Map<PublishAudioSource, Boolean> states = new HashMap<PublishAudioSource, Boolean>();
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                    continue;
                }
                boolean isActive = streamHandlerInfo.handler.isLocalAudioEnabled();
                states.put(PublishAudioSource.AUDIO_SOURCE_MIC, isActive);
            }
            return states;
        }
    }

    /**
     * 获取所有订阅流状态视频
     */
    public Map<FeedInfo, Boolean> getAllSubscribeVideoStates() {
        // Keyed by each entry's FeedInfo; entries without a handler are skipped.
        Log.I("AlipayRtcClient", "getAllSubscribeVideoStates");
        Map<FeedInfo, Boolean> states = new HashMap<FeedInfo, Boolean>();
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            boolean isActive = streamHandlerInfo.handler.isRemoteVideoEnabled();
            states.put(streamHandlerInfo.feedInfo, isActive);
        }
        return states;
    }

    /**
     * 获取所有订阅流状态音频
     */
    public Map<FeedInfo, Boolean> getAllSubscribeAudioStates() {
        Log.I("AlipayRtcClient", "getAllSubscribeAudioStates");
        Map<FeedInfo, Boolean> states = new HashMap<FeedInfo, Boolean>();
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            boolean isActive = streamHandlerInfo.handler.isRemoteAudioEnabled();
            states.put(streamHandlerInfo.feedInfo, isActive);
        }
        return states;
    }

    /**
     * 获取本地摄像头是否是使能状态
     */
    public boolean isLocalVideoEnable(PublishVideoSource videoSource){
        // Only the camera source is supported, and the standalone preview is not consulted.
        Log.I("AlipayRtcClient", "isLocalVideoEnable");
        if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA){
            StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
            if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
                return false;
            }
            return streamHandlerInfo.handler.isLocalVideoEnabled();
        }else {
            Log.E("AlipayRtcClient", "isLocalVideoEnable, only support camera, error with videoSource = " + videoSource);
            return false;
        }
    }

    /**
     * 获取本地麦克风是否是使能状态
     */
    public boolean isLocalAudioEnable(PublishAudioSource audioSource){
        // Reads the camera stream's handler only, so an audio-only publish reports false.
        Log.I("AlipayRtcClient", "isLocalAudioEnable");
        if(audioSource == PublishAudioSource.AUDIO_SOURCE_MIC){
            StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
            if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
                return false;
            }
            return streamHandlerInfo.handler.isLocalAudioEnabled();
        }else {
            Log.E("AlipayRtcClient", "isLocalAudioEnable, only support mic, error with audioSource = " + audioSource);
            return false;
        }
    }

    /**
     * 获取远端摄像头是否是使能状态
     */
    public boolean isRemoteVideoEnable(FeedInfo feedInfo){
        // Matches by FeedInfo equality and reports false when no connected handler exists.
        Log.I("AlipayRtcClient", "isRemoteVideoEnable");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            if(streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.equals(feedInfo)){
                return streamHandlerInfo.handler.isRemoteVideoEnabled();
            }
        }
        return false;
    }

    /**
     * 获取远端麦克风是否是使能状态
     */
    public boolean isRemoteAudioEnable(FeedInfo feedInfo){
        Log.I("AlipayRtcClient", "isRemoteAudioEnable");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if(streamHandlerInfo == null || streamHandlerInfo.feedInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            if(streamHandlerInfo.feedInfo.equals(feedInfo)){
                return streamHandlerInfo.handler.isRemoteAudioEnabled();
            }
        }
        return false;
    }

    /**
     * when activity onResume call this
     */
    public void onResume(){
        // Only the published camera handler is resumed.
        Log.I("AlipayRtcClient", "onResume");
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if(streamHandlerInfo != null && streamHandlerInfo.handler != null) {
            streamHandlerInfo.handler.onResume();
        }
    }

    /**
     * 获取本地预览功能是否已经开启
     */
    public boolean isPreviewStarted(PublishVideoSource videoSource){
        // True whenever a standalone preview has a view, whatever source is asked about. Otherwise
        // the published stream for that source must have a view.
        Log.I("AlipayRtcClient", "isPreviewStarted");
        if(cameraPreviewHandlerInfo != null && cameraPreviewHandlerInfo.artvcView!=null){
            return true;
        }
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if(streamHandlerInfo == null || streamHandlerInfo.artvcView == null){
            return false;
        }
        return true;
    }

    /**
     * 发送广播数据
     */
    public void sendMessage(Msg4Send msg) {
        // There is no in-room check; the current session id, possibly null, is attached with the
        // device time.
        Log.I("AlipayRtcClient", "sendMessage, " + msg);
        if (signalSender != null) {
            Msg4SendReqInfo reqInfo = new Msg4SendReqInfo();
            reqInfo.users = msg.users;
            reqInfo.msg = msg.msg;
            reqInfo.msgId = msg.msgId;
            reqInfo.sessionId = currentSessionId;
            reqInfo.timestamp = System.currentTimeMillis();
            signalSender.sendMessage(reqInfo);
        }
    }

    /**
     * 推送自定义视频数据
     */
    public void pushCustomVideoData(byte[] bytes, int width, int height, int rotation_degrees) {
        // Frames are dropped until a custom-source publish exists.
        Log.I("AlipayRtcClient", "pushCustomVideoData, bytes = " + bytes + ", width = " + width + ", height = " + height + ", rotation = " + rotation_degrees);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            return ;
        }
        streamHandlerInfo.handler.onFrame(bytes, width, height, rotation_degrees);
    }

    /**
     * 更改质量和帧率设置
     */
    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource source) {
        // Sets enableVideo true and enableAudio false in the format it passes. A maxBitrate of 0
        // or less keeps the profile's own bitrate: 800 overrides it, -1 does not.
        Log.I("AlipayRtcClient", "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate + ", source = " + source);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(source);
        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            return ;
        }
        PeerConnectionHandler.AudioVideoFormat mediaFormat = new PeerConnectionHandler.AudioVideoFormat();
        mediaFormat.enableVideo = true;
        mediaFormat.enableAudio = false;
        VideoFormat videoFormat = new VideoFormat(videoProfile);
        mediaFormat.videoWidth = videoFormat.videoWidth;
        mediaFormat.videoHeight = videoFormat.videoHeight;
        mediaFormat.videoFps = videoFormat.fps;
        if (maxBitrate > 0) {
            mediaFormat.videoBitrate = maxBitrate;
        } else {
            mediaFormat.videoBitrate = videoFormat.videoBitrate;
        }
        streamHandlerInfo.handler.updateAudioVideoFormat(mediaFormat);
    }

    /**
     * 录屏任务权限授予，第一次要先授权
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.I("AlipayRtcClient", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Only the capture request code is handled. RESULT_OK continues the stored screen publish,
        // and any other result reports ERROR_SCREEN_CAPTURE_START_FAILED.
        if(CAPTURE_PERMISSION_REQUEST_CODE == requestCode)
        {
            mediaProjectionPermissionResultCode = resultCode;
            mediaProjectionPermissionResultData = data;
            if(resultCode == Activity.RESULT_OK)
            {
                publishInner(screenSharedPublishConfig);
            }else
            {
                if(null!=eventListener)
                    eventListener.onError(ErrorCode.ERROR_SCREEN_CAPTURE_START_FAILED,"Can not get Screen Capture Permission!", null);
            }
        }
    }

    // feedInfo 为空时设置所有摄像头推流的美颜级别
    public void setBeautyLevel(FeedInfo feedInfo, float level)
    {
        Log.I("AlipayRtcClient", "setBeautyLevel, info=" + feedInfo + ", level=" + level);
        // With a feed given, both published and subscribed streams whose FeedInfo equals it are
        // updated.
        if(feedInfo != null ){
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.feedInfo == null || streamHandlerInfo.artvcView == null) {
                    continue;
                }
                if (streamHandlerInfo.feedInfo.equals(feedInfo)) {
                    ((ARTVCViewImpl)streamHandlerInfo.artvcView).setBeautyLevel(level);
                }
            }
            for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.feedInfo == null || streamHandlerInfo.artvcView == null) {
                    continue;
                }
                if (streamHandlerInfo.feedInfo.equals(feedInfo)) {
                    ((ARTVCViewImpl)streamHandlerInfo.artvcView).setBeautyLevel(level);
                }
            }
        } else {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.publishConfig == null || streamHandlerInfo.publishConfig.videoSource != PublishVideoSource.VIDEO_SOURCE_CAMERA || streamHandlerInfo.artvcView == null) {
                    continue;
                }
                ((ARTVCViewImpl) streamHandlerInfo.artvcView).setBeautyLevel(level);
            }
        }
    }

    /**
     * 设置背景图片
     *
     * @param feedInfo
     * @param backgroundImage
     */
    public void setBackgroundImage(FeedInfo feedInfo, Bitmap backgroundImage) {
        Log.I("AlipayRtcClient", "setBackgroundImage, bitmap=" + backgroundImage);
        // Only subscribed remote streams are searched; setLocalBackgroundImage covers local ones.
        if (feedInfo != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setBackgroundImage(backgroundImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置背景替换颜色
     *
     * @param feedInfo
     * @param backgroundColor
     */
    public void setBackgroundReplaceColor(final FeedInfo feedInfo, final int backgroundColor) {
        // Remote only, matched by FeedInfo equality.
        Log.I("AlipayRtcClient", "setBackgroundReplaceColor, backgroundColor=" + backgroundColor + " info=" + feedInfo);
        if (feedInfo != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setBackgroundReplaceColor(backgroundColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置图像的平滑程度
     *
     * @param smoothing
     */
    public void setSmoothing(FeedInfo feedInfo, float smoothing) {
        // Remote only, matched by FeedInfo equality.
        Log.I("AlipayRtcClient", "setSmoothing, smoothing=" + smoothing + " info=" + feedInfo);
        if (feedInfo != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setSmoothing(smoothing);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置本地背景图片
     *
     * @param videoSource     推流类型, 例如：PublishVideoSource.VIDEO_SOURCE_CAMERA
     * @param backgroundImage
     */
    public void setLocalBackgroundImage(PublishVideoSource videoSource, Bitmap backgroundImage) {
        // Local counterpart, keyed by the publishing video source.
        Log.I("AlipayRtcClient", "setLocalBackgroundImage, bitmap=" + backgroundImage + " source=" + videoSource);
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) (info.artvcView)).setLocalBackgroundImage(backgroundImage);
        }
    }

    /**
     * 设置背景替换颜色
     *
     * @param videoSource     推流类型, 例如：PublishVideoSource.VIDEO_SOURCE_CAMERA
     * @param backgroundColor
     */
    public void setLocalBackgroundColor(PublishVideoSource videoSource, final int backgroundColor) {
        // Local counterpart, keyed by the publishing video source.
        Log.I("AlipayRtcClient", "setLocalBackgroundColor, backgroundColor=" + backgroundColor);
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) info.artvcView).setLocalBackgroundColor(backgroundColor);
        }
    }

    /**
     * Local counterpart, keyed by the publishing video source.
     */
    public void setLocalSmoothing(PublishVideoSource videoSource, float smoothing) {
        Log.I("AlipayRtcClient", "setLocalSmoothing, smoothing=" + smoothing);
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) info.artvcView).setLocalSmoothing(smoothing);
        }
    }

    /**
     * 是否是支持虚化
     *
     * @param info
     * @return
     */
    public boolean isVirtualBackgroundSupported(FeedInfo info) {
        // Answers whether a subscribed stream exists for the feed; no device capability is checked
        // here.
        if (info != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(info)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置引擎参数
     *
     * @param params
     */
    public void setAlipayRtcOptions(AlipayRtcOptions params) {
        // Only bizName and subBiz are used. A null options object clears both, which changes later
        // ConfigManager lookups and field trials.
        Log.I("AlipayRtcClient", "setAlipayRtcOptions, options = " + params);
        if (params != null) {
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
        } else {
            roomParameters.bizName = null;
            roomParameters.subBiz = null;
        }
    }

    public void changeFocusMode(String mode) {
        // Applies to every published camera stream that has a view.
        Log.I("AlipayRtcClient", "changeFocusMode, focusMode = " + mode);
        if (mode != null) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.publishConfig != null) {
                    if (streamHandlerInfo.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                        if (streamHandlerInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamHandlerInfo.artvcView).changeFocusMode(mode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the room config. heartbeatInterval is in seconds and becomes milliseconds, so 10
     * gives 10000. The heartbeat is restarted through removeCallbacks then post, so a repeated
     * config does not start a second loop. A parse error is logged and leaves heartbeats
     * untouched.
     */
    private void parseConfig(String config) {
        JSONObject jsonObject = JSON.parseObject(config);
        try {
            heartbeatInterval = jsonObject.getIntValue("heartbeatInterval") * 1000;
            handler.removeCallbacks(heartbeatRunnable);
            handler.post(heartbeatRunnable);
        } catch (Exception e) {
            Log.E("AlipayRtcClient", "parseConfig failed with " + e.getMessage());
        }
    }

    /**
     * Posted to the client thread. It sends the local SDP as an offer for publishers or an answer
     * for subscribers, under the entry's session and stream id, and stamps the send time in the
     * matching report.
     */
    private void sendOfferAnswerSdp(final SessionDescription sdp, final boolean isOffer, final StreamHandlerInfo _info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                if (isOffer)
                    info.type = "offer";
                else
                    info.type = "answer";
                info.sdp = sdp.description;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sdp", info.sdp);
                jsonObject.put("type", info.type);
                signalSender.transferP2PInfo(info);
                if (isOffer)
                    _info.publishReportInfo.sendOffer = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendAnswer = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });

    }

    /**
     * One candidate per message, with sdpMid as id and the m-line index as label. procIceMsg
     * reverses this mapping for incoming candidates.
     */
    private void sendLocalIceCandidate(final IceCandidate candidate, final StreamHandlerInfo _info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                info.type = "candidate";
                info.sdp = null;
                P2PInfo.Candidate candidate1 = new P2PInfo.Candidate();
                candidate1.label = candidate.sdpMLineIndex;
                candidate1.id = candidate.sdpMid;
                candidate1.candidate = candidate.sdp;
                info.candidates.add(candidate1);
                signalSender.transferP2PInfo(info);

                if (_info.isOfferSdp)
                    _info.publishReportInfo.sendCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });

    }

    /**
     * All removed candidates travel in one remove-candidates message.
     */
    private void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final StreamHandlerInfo _info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                info.type = "remove-candidates";
                info.sdp = null;
                for (IceCandidate c : candidates) {
                    P2PInfo.Candidate candidate = new P2PInfo.Candidate();
                    candidate.label = c.sdpMLineIndex;
                    candidate.id = c.sdpMid;
                    candidate.candidate = c.sdp;
                    info.candidates.add(candidate);
                }
                signalSender.transferP2PInfo(info);

                if (_info.isOfferSdp)
                    _info.publishReportInfo.sendRemoveCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendRemoveCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });

    }

    /**
     * SDP goes to the front of mIceQueue and candidates to the back. Nothing is applied until an
     * SDP has been seen, after which the whole queue is flushed in order. For candidate c1 then
     * answer a1, the queue goes [c1], then [a1, c1], and the flush applies a1 before c1.
     */
    private void parseIceMsg(P2PInfo info) {
        Log.I("AlipayRtcClient", "parseIceMsg");
        if (info == null || info.type == null) {
            Log.D("AlipayRtcClient", "info == null || info.type == null");
            return;
        }

        if ("answer".equals(info.type) || "offer".equals(info.type)) {
            isSDPRecv = true;
            addToIceQueue(info, true);
        } else if ("candidate".equals(info.type) || "remove-candidates".equals(info.type)) {
            addToIceQueue(info, false);
        }
        if (isSDPRecv) {
            procIceMsgQueue();
        }
    }

    /**
     * Locked because parseIceMsg runs from signal callbacks and from processCacheIceMsg.
     */
    private void addToIceQueue(P2PInfo info, boolean isSdp) {
        synchronized (mIceQueue) {
            if (isSdp) {
                mIceQueue.add(0, info);
            } else {
                mIceQueue.add(info);
            }
        }
    }

    /**
     * Holding the lock while applying keeps newly parsed messages waiting until the flush and
     * clear are done.
     */
    private void procIceMsgQueue() {
        synchronized (mIceQueue) {
            for (P2PInfo info : mIceQueue) {
                procIceMsg(info);
            }
            mIceQueue.clear();
        }
    }

    /**
     * Looks the entry up again by stream id, subscribers first, and applies the message to its
     * handler. Candidates are added, removals removed, an answer is set as remote description, and
     * an offer is set and then answered with createAnswer. Report offsets are stamped on the
     * publish or subscribe record.
     */
    private void procIceMsg(final P2PInfo info) {
        Log.I("AlipayRtcClient", "procIceMsg");
        if (info == null) {
            return;
        }

        StreamHandlerInfo _info = null;

        _info = findSubscribeStreamInfoForStreamId(info.streamId);

        if (_info == null) {
            _info = findPublishStreamHandlerInfoFromStreamId(info.streamId);
        }

        if (_info == null) {
            Log.E("AlipayRtcClient", "procIceMsg failed, could not find StreamHandlerInfo");
            return;
        }

        if (info.type.equals("candidate")) {
            if (_info.handler != null) {
                // Only the first candidate is used; the senders here put one candidate in each
                // message.
                final P2PInfo.Candidate candidate = info.candidates.get(0);
                final IceCandidate iceCandidate = new IceCandidate(candidate.id, candidate.label,
                        candidate.candidate);
                _info.handler.addRemoteCandidate(iceCandidate);
            }
            if (_info.isOfferSdp)
                _info.publishReportInfo.recvCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
            else
                _info.subscribeReportInfo.recvCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
        } else if (info.type.equals("remove-candidates")) {
            IceCandidate[] candidates = new IceCandidate[info.candidates.size()];
            for (int i = 0; i < info.candidates.size(); ++i) {
                P2PInfo.Candidate candidate = info.candidates.get(i);
                candidates[i] = new IceCandidate(candidate.id, candidate.label, candidate.candidate);
            }
            if (_info.handler != null) {
                _info.handler.removeRemoteCandidates(candidates);
            }
        } else if (info.type.equals("answer")) {
            final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), info.sdp);
            if (_info.handler != null) {
                _info.handler.setRemoteDescription(sdp);
            }
            _info.publishReportInfo.recvAnswer = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
            // Receiving the answer is also stored as the first received-candidate time.
            _info.publishReportInfo.recvCandidate = _info.publishReportInfo.recvAnswer;
        } else if (info.type.equals("offer")) {
            final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), info.sdp);
            if (_info.handler != null) {
                _info.handler.setRemoteDescription(sdp);
                // createAnswer leads to onLocalDescription, which sends the answer back through
                // sendOfferAnswerSdp.
                _info.handler.createAnswer();
            }
            _info.subscribeReportInfo.recvOffer = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            _info.subscribeReportInfo.recvCandidate = _info.subscribeReportInfo.recvOffer;
        }
    }

    /**
     * Searches every participant's feed list under the roster lock and returns the roster's own
     * FeedInfo object, so later roster changes are visible through it.
     */
    private FeedInfo getFeedInfoFromFeedId(String feedId) {
        FeedInfo result = null;
        if (feedId != null) {
            synchronized (currentRoomParticipants) {
                Iterator<ParticipantInfo> participantIterator = currentRoomParticipants.iterator();
                while (participantIterator.hasNext()) {
                    ParticipantInfo participantInfo = participantIterator.next();
                    for (FeedInfo info : participantInfo.feedList) {
                        if (info != null && info.feedId != null) {
                            if (info.feedId.equals(feedId)) {
                                result = info;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private synchronized boolean isValidUser(String uid) {
        Log.I("AlipayRtcClient", "isValidUser");
        boolean exit = false;
        if (uid != null) {
            synchronized (currentRoomParticipants) {
                Iterator<ParticipantInfo> participantIterator = currentRoomParticipants.iterator();
                while (participantIterator.hasNext()) {
                    ParticipantInfo participantInfo = participantIterator.next();
                    if (participantInfo != null && participantInfo.uid != null) {
                        if (participantInfo.uid.equals(uid)) {
                            exit = true;
                            break;
                        }
                    }
                }
            }
        }
        return exit;
    }

    /**
     * Copies each FeedInfo first, so later roster edits do not change what is subscribed, then
     * posts the work to the client thread. The autoSubscribe flag is read when the task runs, and
     * each feed gets its own copy of autoSubscribeConfig.
     */
    private synchronized void autoSubscribe(final List<FeedInfo> feedIdList) {
        Log.I("AlipayRtcClient", "autoSubscribe. feedIdList = " + feedIdList);
        if (feedIdList != null && feedIdList.size() > 0) {
            Log.I("AlipayRtcClient", "autoSubscribe. feedIdList!=null size>=1");
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedIdList) {
                _feedIdList.add(new FeedInfo(feedInfo.uid, feedInfo.feedId, feedInfo.tag, feedInfo.userType));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribe. inner");
                    if (isAutoSubscribe() && _feedIdList.size() > 0) {
                        for (FeedInfo subFeedId : _feedIdList) {
                            SubscribeConfig config = autoSubscribeConfig.copy();
                            config.info = subFeedId;
                            Log.I("AlipayRtcClient", "autoSubscribe config = " + config);
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }

    /**
     * Like autoSubscribe, but it ignores the autoSubscribe switch and uses a default
     * SubscribeConfig for each feed.
     */
    private synchronized void autoSubscribeForSpecialUsers(final List<FeedInfo> feedIdList) {
        Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers.");
        if (feedIdList != null && feedIdList.size() > 0) {
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedIdList) {
                _feedIdList.add(new FeedInfo(feedInfo.uid, feedInfo.feedId, feedInfo.tag, feedInfo.userType));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers. inner");
                    if (_feedIdList.size() > 0) {
                        for (FeedInfo feedInfo : _feedIdList) {
                            SubscribeConfig config = new SubscribeConfig();
                            config.info = feedInfo;
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }

    private void notifyError(int errorCode, String errorMessage) {
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, null);
        }
    }

    private void notifyError(int errorCode, String errorMessage, Bundle extra) {
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, extra);
        }
    }

    /**
     * Handler events are only logged; nothing reaches the app.
     */
    private void notifyEvent(int type, String name, Bundle extra) {
        Log.D("AlipayRtcClient", "notifyEvent, code = " + type + ", msg = " + name + ", extra = " + extra);
    }

    /**
     * 是否是音频通道
     *
     * @param r
     * @return
     */
    private boolean isChannelAudio(StatsReport r) {
        // Matches legacy stats reports of type googComponent whose id starts with Channel-audio-.
        return r.id.startsWith("Channel-audio-") && r.type.equalsIgnoreCase("googComponent");
    }

    /**
     * Uses a static id shared by all streams. Once a report marks the active pair, its id is
     * cached in StatisticsManager.selectedCandidatePairId and later reports match by id. While
     * nothing is cached, a googCandidatePair report with googActiveConnection true is selected and
     * cached; a false value caches an empty string, so the next pair is examined as well.
     */
    private boolean isSelectCanndidatePairId(StatsReport r) {
        if (r.id.equalsIgnoreCase(StatisticsManager.selectedCandidatePairId)) {
            return true;
        }
        if (TextUtils.isEmpty(StatisticsManager.selectedCandidatePairId)) {
            if ("googCandidatePair".equalsIgnoreCase(r.type)) {
                for (StatsReport.Value value : r.values) {
                    if ("googActiveConnection".equalsIgnoreCase(value.name)) {
                        StatisticsManager.selectedCandidatePairId = "true".equalsIgnoreCase(value.value) ? r.id : "";
                        Log.D("AlipayRtcClient", "isSelectCanndidatePairId val=" + value.value + ";id=" + r.id);
                        return "true".equalsIgnoreCase(value.value);
                    }
                }
            }
        }
        return false;
    }

    private boolean isVideoBweType(StatsReport r) {
        if ("VideoBwe".equalsIgnoreCase(r.type)) {
            return true;
        }
        return false;
    }

    /**
     * Releases the view, starts an asynchronous handler close and, for a video publish whose view
     * rendered, tells the app its preview stopped. The unpublish finish listener is captured
     * before closing so the close callback can reach it. Null input is ignored, and an exception
     * is logged and skips the remaining steps.
     */
    private void releaseResource(final StreamHandlerInfo _info) {
        Log.I("AlipayRtcClient", "releaseResource");
        if (_info != null) {
            try {
                if (_info.artvcView != null) {
                    ((ARTVCViewImpl) _info.artvcView).release();
                    _info.artvcView = null;
                }
                final UnpublishFinishAutoListener listener = _info.unpublishFinishAutoListener;
                if (_info.handler != null) {
                    _info.handler.close(new OnPcCloseFinishListener() {
                        @Override
                        public void onFinish() {
                            if (listener != null) {
                                listener.onReleaseFinish();
                            }
                        }
                    });
                }
                if (_info.publishConfig != null && _info.publishConfig.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL) {
                    if (_info.viewIsRendered && eventListener != null) {
                        if (_info.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                            eventListener.onCameraPreviewStop();
                        } else {
                            eventListener.onCustomPublishPreviewStop(_info.publishConfig.videoSource);
                        }
                    }
                }
            } catch (Exception e) {
                Log.E("AlipayRtcClient", "releaseResource failed, " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays the cached messages for one stream through parseIceMsg and forgets them; other
     * streams' messages stay cached.
     */
    private void processCacheIceMsg(final String streamId) {
        Log.I("AlipayRtcClient", "processCacheIceMsg");
        synchronized (iceMsgQueue) {
            Log.I("AlipayRtcClient", "processCacheIceMsg inner");
            if (!iceMsgQueue.isEmpty()) {
                Set<P2PInfo> msgList = iceMsgQueue.get(streamId);
                if (msgList != null) {
                    for (P2PInfo p2PInfo : msgList) {
                        parseIceMsg(p2PInfo);
                    }
                }
                iceMsgQueue.remove(streamId);
            }
        }
    }

    /**
     * Reads the qualityReport block: start times, report intervals and sample intervals for two
     * steps. A missing block or parse error is logged, and setConfig is then not called.
     */
    private void parseStatisticConfig(StatisticsManager statisticsManager, String publishConfig) {
        Log.I("AlipayRtcClient", "parseStatisticConfig");
        try {
            JSONObject jsonObject = JSON.parseObject(publishConfig);
            JSONObject qualityReport = jsonObject.getJSONObject("qualityReport");
            QualityReport report = new QualityReport();
            report.step1StartTime = qualityReport.getIntValue("step1Ts");
            report.interval1 = qualityReport.getIntValue("rpcInterval1");
            report.sampleInterval1 = qualityReport.getIntValue("sampleInterval1");
            report.step2StartTime = qualityReport.getIntValue("step2Ts");
            report.interval2 = qualityReport.getIntValue("rpcInterval2");
            report.sampleInterval2 = qualityReport.getIntValue("sampleInterval2");
            if (statisticsManager != null)
                statisticsManager.setConfig(report);
        } catch (Exception e) {
            e.printStackTrace();
            Log.E("AlipayRtcClient", "parseStatisticConfig failed, statisticsManager = " + statisticsManager + ",publishConfig = " + publishConfig + ", error = " + e.getMessage());
        }
    }

    /**
     * Reached from taskHandler for MSG_QUALITY. The report is sent on the client thread under the
     * stream's session and stream id.
     */
    private void sendCallQualityStatsticsInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> info) {
        Log.I("AlipayRtcClient", "sendCallQualityStatsticsInfo");
        handler.post(new Runnable() {
            @Override
            public void run() {
                final QualityReportReqInfo reqInfo = new QualityReportReqInfo();
                reqInfo.info.report = info.report;
                reqInfo.info.sessionId = (info.extraInfo).sessionId;
                reqInfo.info.streamId = (info.extraInfo).streamId;
                if (signalSender != null)
                    signalSender.qualityStatistic(reqInfo);
                else
                    Log.E("AlipayRtcClient", "sendCallQualityStatsticsInfo runnable :signalSender == null");
            }
        });
    }

    /**
     * Same for time-cost reports; skipped when the report or the stream info is missing.
     */
    private void sendCallTimeCostInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> info) {
        Log.I("AlipayRtcClient", "sendCallTimeCostInfo");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info.report != null && (info.extraInfo) != null) {
                    final TimeReportReqInfo reqInfo = new TimeReportReqInfo();
                    reqInfo.info.report = info.report;
                    reqInfo.info.sessionId = (info.extraInfo).sessionId;
                    reqInfo.info.streamId = (info.extraInfo).streamId;
                    if (signalSender != null)
                        signalSender.timeStatistic(reqInfo);
                }
            }
        });
    }

    /**
     * init default parameters
     */
    private void initPeerconnectionParams() {
        Log.I("AlipayRtcClient", "initPeerconnectionParams");
        // init params
        publishParams = initPCParameters(true, false, true, false);
        // Sending and receiving use opposite flags: the publish side is built with (true, false,
        // true, false) and the subscribe side with (false, true, false, true).
        subscribeParams = initPCParameters(false, true, false, true);
    }

    /**
     * Init PeerConnectionParameters includes
     * 1.video params(width,height, frame rate, bit rate, codec, hardware codec)
     * 2.audio params(open-sles, audio callback, built-in-aec, built-in-agc, built-in-ns)
     * 3.debug params(rtc event log,)
     *
     * @return PeerConnectionParameters
     */
    private PeerConnectionClient.PeerConnectionParameters initPCParameters(boolean videoCall, boolean audioCall,
                                                                           boolean playVideo, boolean playAudio) {
        // Apart from the four flags, every value comes from fields or fixed constants: two
        // 1280x720 size pairs, 30 fps, 1000 as the next value, the codec literal H264 Baseline,
        // and opus at 32 for audio.
        final boolean noAudioProcessing = !needAudioProcessing();
        final int videoFps = 30;
        final int audioStartBitrate = 32;
        final String audioCodec = "opus";
        final boolean saveInputAudioToFile = false;
        final boolean aecDump = false;

        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
            videoCall, audioCall, playVideo, playAudio, loopback,
                tracing, // tracing
                1280, 720, 1280, 720,
                videoFps, 1000,
                "H264 Baseline", videoCodecHwAcceleration, videoFlexfecEnabled,
                audioStartBitrate, audioCodec, noAudioProcessing, saveInputAudioToFile, aecDump, useOpenSLES,
                disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, disableWebRtcAGCAndHPF,
                enableRtcEventLog, null, true);

        return peerConnectionParameters;
    }

    /**
     * Returns true, so noAudioProcessing is false for both parameter sets.
     */
    private boolean needAudioProcessing() {
        Log.I("AlipayRtcClient", "needAudioProcessing");
        return true;
    }

    /**
     * First match under the list lock; subscribe keeps feed ids unique in the list.
     */
    private StreamHandlerInfo findSubscribeStreamInfoForFeedId(String feedId) {
        StreamHandlerInfo info = null;

        if(feedId != null) {
            synchronized(subscriberStreamHandlerInfos) {
                for(StreamHandlerInfo tmpInfo : subscriberStreamHandlerInfos) {
                    if(tmpInfo != null && tmpInfo.feedInfo != null && tmpInfo.feedInfo.feedId != null) {
                        if(tmpInfo.feedInfo.feedId.equals(feedId)) {
                            info = tmpInfo;
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Stream ids exist only after a subscribe reply, so entries still waiting for theirs do not
     * match.
     */
    private StreamHandlerInfo findSubscribeStreamInfoForStreamId(String streamId) {
        StreamHandlerInfo info = null;

        if(streamId != null) {
            synchronized(subscriberStreamHandlerInfos) {
                for(StreamHandlerInfo tmpInfo : subscriberStreamHandlerInfos) {
                    if(tmpInfo != null && tmpInfo.streamId != null) {
                        if(tmpInfo.streamId.equals(streamId)) {
                            info = tmpInfo;
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    // 判断是否为普通成员；未找到对应成员时视为普通成员
    private boolean isNormalFeed(String feedId) {
        // A null feed id gives false. Otherwise the first participant whose feeds contain it
        // decides by its userType.
        Log.I("AlipayRtcClient", "isNormalFeed, " + feedId);
        boolean isNormal = false;
        if(feedId != null) {
            isNormal = true;
            synchronized(currentRoomParticipants) {
                for(ParticipantInfo info : currentRoomParticipants) {
                    if(info == null) {
                        continue;
                    }
                    if(info.containFeedId(feedId)) {
                        if(info.userType == ParticipantInfo.userType_normal) {
                            isNormal = true;
                            break;
                        }else {
                            isNormal = false;
                            break;
                        }
                    }
                }
            }
        }

        return isNormal;
    }

    // 判断是否为普通成员；未找到对应成员时视为普通成员
    private boolean isNormalUser(String uid) {
        // A null uid gives false. Otherwise the first participant with that uid decides by its
        // userType.
        Log.I("AlipayRtcClient", "isNormalUser");
        boolean isNormal = false;
        if(uid != null) {
            isNormal = true;
            synchronized(currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null || info.uid == null) {
                        continue;
                    }
                    if(info.uid.equals(uid)) {
                        if(info.userType == ParticipantInfo.userType_normal) {
                            isNormal = true;
                            break;
                        }else {
                            isNormal = false;
                            break;
                        }
                    }
                }
            }
        }

        return isNormal;
    }

    /**
     * Appends to the owner's feed list without checking for duplicates; a feed whose owner is
     * unknown is ignored.
     */
    private void addFeedInfo(FeedInfo feedInfo) {
        Log.I("AlipayRtcClient", "addFeedInfo, " + feedInfo);
        if(feedInfo != null) {
            synchronized(currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null || info.uid == null) {
                        continue;
                    }
                    if(info.uid.equals(feedInfo.uid)) {
                        info.feedList.add(feedInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the feed from its owner's list; an unknown owner is ignored.
     */
    private void removeFeedInfo(FeedInfo feedInfo) {
        Log.I("AlipayRtcClient", "removeFeedInfo, " + feedInfo);
        if(feedInfo != null) {
            synchronized(currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null || info.uid == null) {
                        continue;
                    }
                    if(info.uid.equals(feedInfo.uid)) {
                        info.removeFeedId(feedInfo);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the entry with the same uid rather than merging, so a re-sent participant's new
     * feed list replaces the old one. Removing inside the loop works because the loop breaks
     * immediately afterwards.
     */
    private void addParticipantInfo(ParticipantInfo participantInfo) {
        Log.I("AlipayRtcClient", "addParticipantInfo, " + participantInfo);
        if(participantInfo != null && participantInfo.uid != null) {
            synchronized (currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null) {
                        continue;
                    }
                    if(participantInfo.uid.equals(info.uid)) {
                        currentRoomParticipants.remove(info);
                        break;
                    }
                }
                currentRoomParticipants.add(participantInfo);
            }
        }
    }

    /**
     * Removing inside the loop works because the loop breaks immediately afterwards.
     */
    private void removeParticipantInfo(String uid) {
        Log.I("AlipayRtcClient", "removeParticipantInfo, " + uid);
        if(uid != null) {
            synchronized (currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null) {
                        continue;
                    }
                    if(uid.equals(info.uid)) {
                        currentRoomParticipants.remove(info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 开启摄像头采集
     */
    private StreamHandlerInfo startCameraPreviewInner() {
        // A camera stream is built as a custom publish with the camera source.
        Log.I("AlipayRtcClient", "startCameraPreviewInner");
        return startCustomPublish(PublishVideoSource.VIDEO_SOURCE_CAMERA);
    }

    private StreamHandlerInfo startOnlyAudioPublish() {
        // Checks the mic again. Without it the request is made and null is returned. Otherwise it
        // builds a handler from a copy of publishParams with video sending off and no view, plus a
        // local FeedInfo whose uid is null and whose feed id is the current time in ms.
        Log.I("AlipayRtcClient", "startOnlyAudioPublish");

        // 判断权限
        if(!AppCommonUtility.hasPermission("android.permission.RECORD_AUDIO")) {
            Log.D("AlipayRtcClient", "startOnlyAudioPublish, request permission");
            if (Build.VERSION.SDK_INT >= 23) {
                // 运行时申请权限
                requesetPermission(new String[]{"android.permission.RECORD_AUDIO"}, REQUEST_CODE_PUBLISH);

            } else {
                notifyError(ErrorCode.ERROR_MIC_PERMISSION, "no mic permission");
            }

            return null;
        }

        StreamHandlerInfo handlerInfo = new StreamHandlerInfo();
        PeerConnectionClient.PeerConnectionParameters params = publishParams.copy();
        params.videoSend = false;
        params.audioSend = true;

        PeerConnectionHandler peerConnectionHandler =
                new PeerConnectionHandler(ContextUtility.getContext(), artvcViewHandler.getRootEglBase(),
                        params, null,
                        null, null, new PeerConnectionEvents(handlerInfo),
                        new PeerConnectionHandler.EventNotifier() {
                            @Override
                            public void onError(final int type, final String desc, final Bundle bundle) {
                                AlipayRtcClient.this.notifyError(type, desc, bundle);
                            }

                            @Override
                            public void onViewFrameSizeChanged(int width, int height) {

                            }

                            @Override
                            public void onEvent(int type, String desc, Bundle bundle) {
                                AlipayRtcClient.this.notifyEvent(type, desc, bundle);
                            }
                        }, factory, PublishVideoSource.VIDEO_SOURCE_NULL, roomParameters,
                        iceTransportsType);
        handlerInfo.handler = peerConnectionHandler;
        handlerInfo.artvcView = null;

        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null; // 仅仅为自己推流
        feedInfo.feedId = ""+System.currentTimeMillis(); // 为自己推流
        feedInfo.tag = ""+PublishVideoSource.VIDEO_SOURCE_NULL;

        handlerInfo.feedInfo = feedInfo;

        return handlerInfo;
    }

    private StreamHandlerInfo startCustomPublish(final PublishVideoSource videoSource) {
        // Creates the local view first, then takes its renderer and capturer for the handler. The
        // FeedInfo has a null uid, which marks the stream as local in onPeerConnectionStatsReady
        // and snapshot. The app receives the view through onCameraPreviewInfo or
        // onCustomPublishPreviewInfo before this returns.
        Log.I("AlipayRtcClient", "startCustomPublish, " + videoSource);

        boolean useHardwareRender = MpaasConfig.canUseBloxRenderer();

        final StreamHandlerInfo publishStreamHandlerInfo = new StreamHandlerInfo();

        ARTVCView view = artvcViewHandler.getVideoView(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                if(eventListener != null) {
                    if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                        eventListener.onCameraPreviewFirstFrame();
                    }else {
                        eventListener.onCustomPublishPreviewFirstFrame(videoSource);
                    }
                    // viewIsRendered decides later, in releaseResource, whether a preview-stop
                    // callback is sent.
                    if(publishStreamHandlerInfo != null && !publishStreamHandlerInfo.viewIsRendered) {
                        publishStreamHandlerInfo.viewIsRendered = true;
                    }
                }
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        }, true, useHardwareRender);

        // 创建PeerConnectionHandler
        VideoCapturer tmpVideoCapturer = null;
        View viewRenderer = null;
        if (view != null) {
            ARTVCViewImpl artvcView = (ARTVCViewImpl) view;
            viewRenderer = artvcView.getViewRenderer();
            tmpVideoCapturer = artvcView.getVideoCapturer();
        }

        PeerConnectionHandler peerConnectionHandler =
                new PeerConnectionHandler(ContextUtility.getContext(), artvcViewHandler.getRootEglBase(),
                        publishParams, tmpVideoCapturer, viewRenderer,
                        null, new PeerConnectionEvents(publishStreamHandlerInfo),
                        new PeerConnectionHandler.EventNotifier() {
                            @Override
                            public void onError(final int type, final String desc, final Bundle bundle) {
                                AlipayRtcClient.this.notifyError(type, desc, bundle);
                            }

                            @Override
                            public void onViewFrameSizeChanged(int width, int height) {

                            }

                            @Override
                            public void onEvent(int type, String desc, Bundle bundle) {
                                AlipayRtcClient.this.notifyEvent(type, desc, bundle);
                            }
                        }, factory, videoSource,roomParameters,
                        iceTransportsType);

        publishStreamHandlerInfo.handler = peerConnectionHandler;
        publishStreamHandlerInfo.artvcView = view;

        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null; // 仅仅为自己推流
        feedInfo.feedId = ""+System.currentTimeMillis(); // 为自己推流
        feedInfo.tag = ""+videoSource;

        publishStreamHandlerInfo.feedInfo = feedInfo;

        if(eventListener != null) {
            if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                eventListener.onCameraPreviewInfo(view);
            }else {
                eventListener.onCustomPublishPreviewInfo(videoSource, view);
            }
        }

        return publishStreamHandlerInfo;
    }

    /**
     * init PeerConnectionFactory
     */
    private void createPeerConnectionFactory() {
        // Initializes WebRTC with a logger that forwards native log lines to Log by severity, then
        // builds the factory with the Java audio device module and hardware or software codec
        // factories. Field trials are null here; createRoom, joinRoom and the room replies set
        // them later. On initialization failure the app gets ERROR_NOT_SUPPORT and factory stays
        // null.
        Log.I("AlipayRtcClient", "createPeerConnectionFactory");

        isFactoryError = false;

        Logging.Severity webrtcLevel = Logging.Severity.LS_INFO;

        boolean initializeSuc = PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(ContextUtility.getContext())
                .setFieldTrials(null)
                .setEnableInternalTracer(true)
                .setInjectableLogger(new Loggable(){
                    @Override
                    public void onLogMessage(String msg, Logging.Severity sev, String tag) {
                        switch(sev) {
                            case LS_VERBOSE:
                                Log.V(tag, msg);
                                break;
                            case LS_INFO:
                                Log.I(tag, msg);
                                break;
                            case LS_WARNING:
                                Log.W(tag, msg);
                                break;
                            case LS_ERROR:
                                Log.E(tag, msg);
                                break;
                            case LS_NONE:
                                Log.P(tag, msg);
                                break;
                        }
                    }
                }, webrtcLevel)
                .createInitializationOptions());

        if (tracing) {
            PeerConnectionFactory.startInternalTracingCapture(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt");
        }
        if(!initializeSuc) {
            notifyError(ErrorCode.ERROR_NOT_SUPPORT, "PeerConnectionFactory initialize failed.");
            return;
        }

        AudioDeviceModule adm = createJavaAudioDevice();

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        if (loopback) {
            options.networkIgnoreMask = 0;
        }
        Log.D("AlipayRtcClient", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        boolean isHighProfile = false;
        // The high-profile H264 encoder is requested only when videoCodec is H264 High; the
        // default here is H264 Baseline.
        if ("H264 High".equals(videoCodec)) {
            isHighProfile = true;
        }
        // The hardware factories take the root EGL context that the views also use.
        if (videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(artvcViewHandler.getRootEglBase().getEglBaseContext(), true, isHighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(artvcViewHandler.getRootEglBase().getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        Log.D("AlipayRtcClient", "Peer connection factory created.");
        // The factory keeps its own reference to the audio module, so this client releases its
        // reference right away.
        adm.release();
    }

    /**
     * Builds one concatenated trial string. It holds the ICE experiment, the degradation
     * preference, optional FlexFEC, the IntelVP8 trial added unconditionally and optional AGC
     * minimization. When enabled for this bizName and subBiz it adds NACK optimization together
     * with disabling pacer audio blocking, then BWE loss, jitter and BBR trials. Each sub-config
     * is registered with ConfigManager before its values are read.
     */
    private String getFieldTrials(){
        String fieldTrialStr = "";
        // ICE fieldTrialStr
        ICEExperiment iceExperiment = new ICEExperiment();
        ConfigManager.getInstance().registerSubConfig(iceExperiment);
        fieldTrialStr += iceExperiment.getFieldTrials();

        ConfigManager.getInstance().registerSubConfig(degradationPreferenceConfig);
        Log.I("AlipayRtcClient", "WebRTC-Preference-Experiment:" + degradationPreferenceConfig.toString());
        fieldTrialStr += degradationPreferenceConfig.getFieldTrials();

        if (videoFlexfecEnabled) {
            fieldTrialStr +=
                    "WebRTC-FlexFEC-03-Advertised/Enabled/" + "WebRTC-FlexFEC-03/Enabled/";
            Log.D("AlipayRtcClient", "Enable FlexFEC field trial.");
        }
        fieldTrialStr += "WebRTC-IntelVP8/Enabled/";

        if (disableWebRtcAGCAndHPF) {
            fieldTrialStr += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
            Log.D("AlipayRtcClient", "Disable WebRTC AGC field trial.");
        }

        // nack optimization
        if(ConfigManager.getInstance().getNackOptimization().getParams(roomParameters.bizName, roomParameters.subBiz).enable) {
            String nackOptimizationFieldTrial = ConfigManager.getInstance().getNackOptimization().getFieldTrial(roomParameters.bizName, roomParameters.subBiz);
            Log.D("AlipayRtcClient", "set nack optimization, nackOptimizationFieldTrial = " + nackOptimizationFieldTrial);
            fieldTrialStr += "WebRTC-Pacer-BlockAudio/Disabled/";
            fieldTrialStr += nackOptimizationFieldTrial;
        }

        // bwe loss experiment
        if(ConfigManager.getInstance().getBweLossExperiment().enable) {
            Log.D("AlipayRtcClient", "enable bwe loss experiment");
            fieldTrialStr += ConfigManager.getInstance().getBweLossExperiment().getFieldTrial();
        }

        JitterOptimization jitterOptimization = new JitterOptimization();
        ConfigManager.getInstance().registerSubConfig(jitterOptimization);
        if(jitterOptimization.enable){
            Log.D("AlipayRtcClient", "enable jitter optimization experiment");
            fieldTrialStr += jitterOptimization.getFieldTrial();
        }

        BBRBweImport import_bbr = new BBRBweImport();
        ConfigManager.getInstance().registerSubConfig(import_bbr);
        if(import_bbr.enable){
            Log.D("AlipayRtcClient", "enable bbr optimization experiment");
            fieldTrialStr += import_bbr.getFieldTrial();
        }
        return fieldTrialStr;
    }

    /**
     * Builds the audio device module with hardware echo cancellation and noise suppression unless
     * they are disabled. Capture errors reach the app as ERROR_OPEN_MIC and playback errors as
     * ERROR_OPEN_TRACK. Each also sets lastEventCode to 101 for capture or 102 for playback, which
     * closing streams copy into their reports.
     */
    AudioDeviceModule createJavaAudioDevice() {

        // Enable/disable OpenSL ES playback.
        if (!useOpenSLES) {
            Log.W("AlipayRtcClient", "External OpenSLES ADM not implemented yet.");
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioRecordInitError: " + errorMessage);
                audioCaptureError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 101;
                }
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                audioCaptureError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 101;
                }
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioRecordError: " + errorMessage);
                audioCaptureError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 101;
                }
            }

            // A stretch of silent capture is reported to the server and to the app as common event
            // 105, with its duration in seconds.
            @Override
            public void onWebRtcAudioRecordUnexpectedMuteEvent(int durationSec) {
                Log.W("AlipayRtcClient", "onWebRtcAudioRecordUnexpectedMuteEvent second=" + durationSec);

                reportEventToServer(ReportEventType.ON_AUDIO_ZERO_DATA_CAPUTRED,
                    "AUDIO_ZERO_DATA_CAPUTRED:" + durationSec);

                if (eventListener != null) {
                    eventListener.onCommonEvent(
                            105, "durationSecond=" + durationSec, null);
                }
            }
        };

        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioTrackInitError: " + errorMessage);
                reportError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 102;
                }
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                reportError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 102;
                }
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioTrackError: " + errorMessage);
                reportError(errorMessage);
                if(roomReportInfo != null) {
                    roomReportInfo.lastEventCode = 102;
                }
            }
        };

        return JavaAudioDeviceModule.builder(ContextUtility.getContext())
                .setSamplesReadyCallback(null)
                .setUseHardwareAcousticEchoCanceler(!disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    /**
     * Keeps the SignalSender's view of room membership in step with the local flag.
     */
    private void setInRoom(boolean inRoom) {
        isCreateOrJoin = inRoom;
        signalSender.setInRoom(isCreateOrJoin);
    }

    private boolean isInRoom() {
        return isCreateOrJoin;
    }

    /**
     * Playback errors reach the app as ERROR_OPEN_TRACK, with the factory error flag appended.
     */
    private void reportError(String errorMessage) {
        Log.I("AlipayRtcClient", "reportError, " + errorMessage);
        if(!isFactoryError) {
            Log.E("AlipayRtcClient", "create peer connection factory error! msg = " + errorMessage);
        }

        if(eventListener != null) {
            eventListener.onError(ErrorCode.ERROR_OPEN_TRACK, errorMessage + " FE=" + isFactoryError, null);
        }
    }

    private void audioCaptureError(String errorMessage) {
        Log.E("AlipayRtcClient", "audioCaptureError, " + errorMessage);
        if(eventListener != null) {
            eventListener.onError(ErrorCode.ERROR_OPEN_MIC, errorMessage, null);
        }
    }

    /**
     * Each rejection reports PUBLISH_FAIL with its own reason text: null config, duplicate, or no
     * source at all.
     */
    private boolean checkPublishConfig(PublishConfig config) {
        if (null == config) {
            Log.E("AlipayRtcClient", "such config is null!");
            if (null != eventListener) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config is null", null);
            }
            return false;
        }

        // check duplicated
        if (isPublishConfigDuplicated(config)) {
            Log.E("AlipayRtcClient", "such config has been published!");
            if (null != eventListener) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config duplicated", null);
            }
            return false;
        }

        // check invalid
        {
            if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL && config.audioSource == PublishAudioSource.AUDIO_SOURCE_NULL) {
                Log.E("AlipayRtcClient", "such config is invalid without any video source and audio source");
                if (null != eventListener) {
                    eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config invalid", null);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * A duplicate is the same video and audio source pair already published, and null counts as a
     * duplicate. With camera plus mic published, camera without audio is not a duplicate.
     */
    private boolean isPublishConfigDuplicated(PublishConfig config) {
        boolean ret = false;

        if (null == config) {
            ret = true;
        } else {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    if (info != null && info.publishConfig != null
                            && info.publishConfig.videoSource == config.videoSource
                            && info.publishConfig.audioSource == config.audioSource) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * First published entry for the source; entries without a publishConfig never match.
     */
    private StreamHandlerInfo findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource videoSource) {
        StreamHandlerInfo ret = null;

        if (null != videoSource) {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    if (info != null && info.publishConfig != null
                            && info.publishConfig.videoSource == videoSource) {
                        ret = info;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Stream ids are set only by a successful publish reply.
     */
    private StreamHandlerInfo findPublishStreamHandlerInfoFromStreamId(String streamId) {
        Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId streamId=" + streamId);
        StreamHandlerInfo ret = null;

        if (null != streamId) {
            synchronized (publishStreamHandlerInfos) {
                Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId size()=" + publishStreamHandlerInfos.size());
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId info=" + info);
                    if (info != null && info.streamId != null) {
                        if (streamId.equals(info.streamId)) {
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId info found:" + info);
                            ret = info;
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId notmatch hash=" + (info == null ? null : info.hashCode()));
                            break;
                        } else {
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId notmatch hash=" + (info == null ? null : info.hashCode()));
                        }
                    }
                }
            }
        }

        return ret;
    }

    private void storePublishStreamHandlerInfo(StreamHandlerInfo info) {
        Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo info = " + info + " hash=" + (info == null ? null : info.hashCode()));

        if (info != null) {
            synchronized (publishStreamHandlerInfos) {
                Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo inner info = " + info + " hash=" + (info == null ? null : info.hashCode()));
                publishStreamHandlerInfos.add(info);
            }
        }
    }

    /**
     * Removes by identity; the break right after remove avoids iterating the modified list.
     */
    private void removePublishStreamHandlerInfo(StreamHandlerInfo info) {
        Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo info=" + info + " hash=" + (info == null ? null : info.hashCode()));

        if (info != null) {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo _info : publishStreamHandlerInfos) {
                    Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo _info=" + info);
                    if (_info == info) {
                        Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo inner _info=" + info + " hash=" + (info == null ? null : info.hashCode()));
                        publishStreamHandlerInfos.remove(_info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Parked entries wait here for recvUnpublishReply or leaveRoom.
     */
    private void storeUnpublishStreamHandlerInfo(StreamHandlerInfo info) {
        if (info != null) {
            synchronized (unpublishStreamHandlerInfos) {
                unpublishStreamHandlerInfos.add(info);
            }
        }
    }

    private void removeUnpublishStreamHandlerInfo(StreamHandlerInfo info) {
        if (info != null) {
            synchronized (unpublishStreamHandlerInfos) {
                for (StreamHandlerInfo _info : unpublishStreamHandlerInfos) {
                    if (info == _info) {
                        unpublishStreamHandlerInfos.remove(_info);
                        break;
                    }
                }
            }
        }
    }

    private StreamHandlerInfo findUnpublishStreamHandlerInfoFromStreamId(String streamId) {
        StreamHandlerInfo ret = null;

        if (null != streamId) {
            synchronized (unpublishStreamHandlerInfos) {
                for (StreamHandlerInfo info : unpublishStreamHandlerInfos) {
                    if (info != null && info.streamId != null && info.streamId.equals(streamId)) {
                        ret = info;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Inverse of the tag built as videoSource + "". It compares against each source's string form
     * and returns null for anything else.
     */
    private PublishVideoSource StringToVideoSource(String videoSource) {
        if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_CAMERA + "")) {
            return PublishVideoSource.VIDEO_SOURCE_CAMERA;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_CUSTOM + "")) {
            return PublishVideoSource.VIDEO_SOURCE_CUSTOM;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_SCREEN + "")) {
            return PublishVideoSource.VIDEO_SOURCE_SCREEN;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_NULL + "")) {
            return PublishVideoSource.VIDEO_SOURCE_NULL;
        }

        return null;
    }

    /**
     * default context，used for permission request
     */
    private void requesetPermission(final String[] permissions, final int requestCode) {
        for (int i = 0, len = permissions.length; i < len; ++i) {
            Log.I("AlipayRtcClient", "requesetPermission, " + permissions[i] + ", code = " + requestCode);
        }
        // Permissions can only be requested when the shared context is an Activity. Otherwise the
        // app gets ERROR_NOT_SUPPORT. The Activity's result has to reach
        // onRequestPermissionsResult for the suspended action to continue.
        Context context = ContextUtility.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.requestPermissions(permissions, requestCode);
        } else {
            Log.E("AlipayRtcClient", "Request permission failed, with context is not activity, context = " + context);
            notifyError(ErrorCode.ERROR_NOT_SUPPORT, "Request permission failed, with context is not activity, context = " + context);
        }
    }

    /**
     * Uses the fixed code 1026, which the constructor's switch routes to onTimeout. A timeout of
     * 15 posts it after 15000 ms, and removeRoomTimeoutMsg cancels it by the same code.
     */
    private void sendRoomTimeoutMsg(int timeout){
        Log.I("Timeout", "sendRoomTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        msg.what = 1026;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
    }

    private void removeRoomTimeoutMsg(){
        Log.I("Timeout", "removeRoomTimeoutMsg.");
        this.taskHandler.removeMessages(1026);
    }

    /**
     * Each pending publish gets its own code from TimeoutEventIndex so it can be cancelled alone.
     * The entry travels in msg.obj, and publishTimer remembers the code.
     */
    private void sendPublishTimeoutMsg(int timeout, StreamHandlerInfo streamHandlerInfo){
        Log.I("Timeout", "sendPublishTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        msg.what = TimeoutEventIndex.getPublishTimeoutIndex();
        msg.obj = streamHandlerInfo;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (publishTimer) {
            publishTimer.put(streamHandlerInfo, msg.what);
        }
    }

    /**
     * Cancels the message and returns its code for reuse; entries without a timer are ignored.
     */
    private void removePublishTimeoutMsg(StreamHandlerInfo streamHandlerInfo){
        Log.I("Timeout", "removePublishTimeoutMsg.");
        if (streamHandlerInfo != null){
            int index = -1;
            synchronized (publishTimer) {
                if (publishTimer.containsKey(streamHandlerInfo)){
                    index = publishTimer.get(streamHandlerInfo);
                    publishTimer.remove(streamHandlerInfo);
                }
            }
            if(index != -1) {
                this.taskHandler.removeMessages(index);
                TimeoutEventIndex.recyclePublishTimeoutIndex(index);
            }
        }
    }

    /**
     * Keyed by feed id, so the subscribe reply can cancel it before the stream id is known.
     */
    private void sendSubscribeTimeoutMsg(StreamHandlerInfo streamHandlerInfo, int timeout){
        Log.I("Timeout", "sendSubscribeTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        msg.what = TimeoutEventIndex.getSubscribeTimeoutIndex();
        msg.obj = streamHandlerInfo;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (subscribeTimer) {
            subscribeTimer.put(streamHandlerInfo.feedInfo.feedId, msg.what);
        }
    }

    private void removeSubscribeTimeoutMsg(String feedId){
        Log.I("Timeout", "removeSubscribeTimeoutMsg.");
        if (feedId != null){
            int index = -1;
            synchronized (subscribeTimer) {
                if (subscribeTimer.containsKey(feedId)){
                    Integer indexObj = subscribeTimer.get(feedId);
                    if(indexObj != null){
                        index = indexObj;
                    }
                    subscribeTimer.remove(feedId);
                }
            }
            if(index != -1) {
                this.taskHandler.removeMessages(index);
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(index);
            }
        }
    }

    /**
     * msg.obj carries only the task id. The full parameters stay as the inviteTimer key for
     * onTimeout to look up.
     */
    private void sendInviteTimeoutMsg(int timeout, InviteTimeoutParams timeoutParams){
        Log.I("Timeout", "sendInviteTimeoutMsg, " + timeout);
        Message msg = new Message();
        msg.what = TimeoutEventIndex.getInviteTimeoutIndex();
        msg.obj = timeoutParams.inviteTaskId;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (inviteTimer) {
            inviteTimer.put(timeoutParams, msg.what);
        }
    }

    private void removeInviteTimeoutMsg(String inviteTaskId){
        Log.I("Timeout", "removeInviteTimeoutMsg, " + inviteTaskId);
        if(inviteTaskId != null){
            int index = -1;
            synchronized (inviteTimer){
                for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                    if(entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)){
                        index = entry.getValue();
                        inviteTimer.remove(entry.getKey());
                        break;
                    }
                }
            }
            if(index != -1){
                TimeoutEventIndex.recycleInviteTimeoutIndex(index);
                this.taskHandler.removeMessages(index);
            }
        }
    }

    /**
     * Keyed and carried by the invite task id being answered.
     */
    private void sendReplyTimeoutMsg(int timeout, String replyId){
        Log.I("Timeout", "sendReplyTimeoutMsg, " + timeout);
        Message msg = new Message();
        msg.what = TimeoutEventIndex.getReplyTimeoutIndex();
        msg.obj = replyId;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (replyTimer) {
            replyTimer.put(replyId, msg.what);
        }
    }

    private void removeReplyTimeoutMsg(String replyId){
        Log.I("Timeout", "removeReplyTimeoutMsg");
        int index = -1;
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                if(entry.getKey().equals(replyId)){
                    index = entry.getValue();
                    replyTimer.remove(entry.getKey());
                    break;
                }
            }
        }
        if(index != -1){
            this.taskHandler.removeMessages(index);
            TimeoutEventIndex.recycleReplyTimeoutIndex(index);
        }else{
            Log.E("AlipayRtcClient", "removeReplyTimeoutMsg failed");
        }
    }

    /**
     * Returns every reserved code to TimeoutEventIndex and empties the maps, then drops all
     * taskHandler messages at once, including pending statistics messages.
     */
    private void clearAllTimeoutActions(){
        Log.I("Timeout", "clearAllTimeoutActions");
        removeRoomTimeoutMsg();

        synchronized (publishTimer) {
            for (Map.Entry<StreamHandlerInfo, Integer> entry : publishTimer.entrySet()) {
                TimeoutEventIndex.recyclePublishTimeoutIndex(entry.getValue());
            }
            publishTimer.clear();
        }
        synchronized (subscribeTimer) {
            for (Map.Entry<String, Integer> entry : subscribeTimer.entrySet()) {
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(entry.getValue());
            }
            subscribeTimer.clear();
        }
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(entry.getValue());
            }
            inviteTimer.clear();
        }
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                TimeoutEventIndex.recycleReplyTimeoutIndex(entry.getValue());
            }
            replyTimer.clear();
        }
        this.taskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches by code range: 1026 is the room timeout, 0..153 publish, 256..409 subscribe,
     * 512..665 invite and 768..921 reply.
     */
    private void onTimeout(int code, Object object) {
        Log.I("AlipayRtcClient", "onTimeout, code = " + code + ", object = " + object);

        if(code == 1026){
            // The enter-room timeout leaves the room first, which also clears the other timers,
            // then reports ERROR_TIMEOUT and sends the room record.
            this.leaveRoom();
            notifyError(ErrorCode.ERROR_TIMEOUT, "Enter Room Timeout!");
            if(null != roomReportInfo && null != reportManager) {
                roomReportInfo.roomResult = ErrorCode.ERROR_TIMEOUT;
                PublishReportInfo publishReportInfo = new PublishReportInfo();
                PublishReportInfo replaceInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
                reportManager.reportData(0, replaceInfo);
            }
        }else if(code >= 0 && code <= 153) {
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo)object;
            if(null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
                // The timed-out publish is released and parked like a normal unpublish before the
                // error is raised.
                releasePublishSource(streamHandlerInfo);

                Bundle extraInfo = new Bundle();
                extraInfo.putInt("videoSource", streamHandlerInfo.publishConfig.videoSource.ordinal());
                extraInfo.putInt("audioSource", streamHandlerInfo.publishConfig.audioSource.ordinal());
                notifyError(ErrorCode.ERROR_TIMEOUT, "Publish Timeout", extraInfo);

                if(null != streamHandlerInfo.publishReportInfo && null != reportManager) {
                    // A signal result of 0 or below is replaced by ERROR_TIMEOUT. A positive one
                    // is kept, and the timeout is recorded as peerConnectionResult instead.
                    if(streamHandlerInfo.publishReportInfo.signalResult <= 0){
                        streamHandlerInfo.publishReportInfo.signalResult = ErrorCode.ERROR_TIMEOUT;
                    }else{
                        streamHandlerInfo.publishReportInfo.peerConnectionResult = ErrorCode.ERROR_TIMEOUT;
                    }
                    reportManager.reportData(0, streamHandlerInfo.publishReportInfo);
                }
                removePublishTimeoutMsg(streamHandlerInfo);
            }
        }else if(code >= 256 && code <= 409) {
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo)object;
            Log.I("AlipayRtcClient", "subscribe timeout info=" + streamHandlerInfo);
            if(null != streamHandlerInfo) {
                // The subscriber entry is released and removed so the feed can be subscribed
                // again.
                releaseResource(streamHandlerInfo);
                removeSubscribeHandlerInfo(streamHandlerInfo);

                Bundle extraInfo = new Bundle();
                extraInfo.putString("feedId", streamHandlerInfo.feedInfo.feedId);
                notifyError(ErrorCode.ERROR_TIMEOUT, "Subscribe Timeout", extraInfo);

                if(null != streamHandlerInfo.subscribeReportInfo && null != reportManager) {
                    if(streamHandlerInfo.subscribeReportInfo.signalResult <= 0){
                        streamHandlerInfo.subscribeReportInfo.signalResult = ErrorCode.ERROR_TIMEOUT;
                    }else{
                        streamHandlerInfo.subscribeReportInfo.peerConnectionResult = ErrorCode.ERROR_TIMEOUT;
                    }
                    reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                }
            }
            if(null != streamHandlerInfo && null != streamHandlerInfo.feedInfo) {
                removeSubscribeTimeoutMsg(streamHandlerInfo.feedInfo.feedId);
                if(eventListener != null){
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "timeout", null);
                }
                // A pending unsubscribe is completed here as a success, since the entry is gone.
                if (streamHandlerInfo.isUnsubscribe) {
                    if (null != eventListener) {
                        eventListener.onUnsubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }

                    streamHandlerInfo.callAllUnsubscribeFinishListener();
                }
            }
        }else if(code >= 512 && code <= 665) {
            Log.I("Timeout", "invite timeout, " + object);
            if(object instanceof String) {
                String inviteTaskId = (String) object;
                // Task ids with no timer entry are ignored apart from the cleanup call.
                if(! isInviteTaskIdValid(inviteTaskId)){
                    removeInviteTimeoutMsg(inviteTaskId);
                    return;
                }
                Log.I("Timeout", "invite timeout, inviteTaskId = " + inviteTaskId);

                final ReplyOfInviteInfo replyOfInviteInfo = new ReplyOfInviteInfo();
                int index = -1;
                boolean has_response = false;
                synchronized (inviteTimer){
                    for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                        if(entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)){
                            replyOfInviteInfo.roomId = entry.getKey().roomId;
                            replyOfInviteInfo.inviteeUid = entry.getKey().invitee;
                            replyOfInviteInfo.reply = 4;
                            replyOfInviteInfo.inviteId = inviteTaskId;

                            index = entry.getValue();

                            has_response = entry.getKey().hasResponse;
                            break;
                        }
                    }
                }
                if(null != eventListener) {
                    // If the server accepted the invite, the timeout means the invitee never
                    // answered and is passed on as a reply with value 4. Otherwise the invite
                    // itself failed, with code 5.
                    if (has_response) {
                        eventListener.onReplyOfInviteNotiry(replyOfInviteInfo);
                    } else {
                        eventListener.onInviteResponse(inviteTaskId, 5, "invite failed with timeout!");
                    }
                }
                removeInviteTimeoutMsg(inviteTaskId);
            }
        }else if(code >= 768 && code <= 921){
            Log.I("Timeout", "reply timeout");
            // This client's reply got no server answer in time; code 5 is reported against the
            // invite task id.
            if(object instanceof String) {
                String replyId = (String) object;
                if (null != eventListener) {
                    eventListener.onReplyResponse(replyId, 5, "reply timeout");
                }
                removeReplyTimeoutMsg(replyId);
            }
        }
    }

    /**
     * An invitee may have only one pending invite at a time.
     */
    private boolean isInviteValid(String invitee){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().invitee != null){
                    if(entry.getKey().invitee.equals(invitee))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * An invite may be answered only once while its reply timer is pending.
     */
    private boolean isReplyValid(String replyId){
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                if(entry != null && entry.getKey() != null){
                    if(entry.getKey().equals(replyId))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * An invite is live while its timer entry exists; replies and timeouts for other ids are
     * ignored.
     */
    private boolean isInviteTaskIdValid(String inviteTaskId){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null){
                    if(entry.getKey().inviteTaskId.equals(inviteTaskId))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks that the server accepted the invite, which changes how onTimeout reports it.
     */
    private void inviteTimerHasResponse(String inviteTaskId){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null){
                    if(entry.getKey().inviteTaskId.equals(inviteTaskId)) {
                        entry.getKey().hasResponse = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Room-level report fields captured at create or join and copied into each publish and
     * subscribe report. beginTimestamp is the zero point for every offset in those reports.
     */
    private class RoomReportInfo {
        public String uid;
        public String roomId;
        public String bizName;
        public String subBiz;
        public int roomType;
        public int roomRole;
        public int roomEngine;
        public int roomResult;
        public long beginTimestamp;
        public int createOrJoinResponse;
        public Map<String, Integer> recvFeedsTimestamp = new HashMap<String, Integer>();
        /**
         * Last interrupt or error code. onDisconnected copies it into each closing stream's report
         * as pcClosedCode.
         */
        public int lastEventCode = 0;

        /**
         * Copies the room fields, including beginTimestamp, which then serves as the publish
         * report's beginTimeStamp.
         */
        public PublishReportInfo setValuesToPublishReportInfo(PublishReportInfo publishReportInfo)
        {
            publishReportInfo.uid = uid;
            publishReportInfo.roomId = roomId;
            publishReportInfo.bizName = bizName;
            publishReportInfo.subBiz = subBiz;
            publishReportInfo.roomType = roomType;
            publishReportInfo.roomRole = roomRole;
            publishReportInfo.roomEngine = roomEngine;
            publishReportInfo.roomResult = roomResult;
            publishReportInfo.beginTimeStamp = beginTimestamp;
            publishReportInfo.createOrJoinResponse = createOrJoinResponse;
            return publishReportInfo;
        }

        public SubscribeReportInfo setValuesToSubscribeReportInfo(SubscribeReportInfo subscribeReportInfo)
        {
            subscribeReportInfo.uid = uid;
            subscribeReportInfo.roomId = roomId;
            subscribeReportInfo.bizName = bizName;
            subscribeReportInfo.subBiz = subBiz;
            subscribeReportInfo.roomType = roomType;
            subscribeReportInfo.roomRole = roomRole;
            subscribeReportInfo.roomEngine = roomEngine;
            subscribeReportInfo.roomResult = roomResult;
            subscribeReportInfo.beginTimeStamp = beginTimestamp;
            subscribeReportInfo.createOrJoinResponse = createOrJoinResponse;
            // The feed's arrival offset is copied only if the feed id was set before this call, as
            // subscribe does.
            if ( subscribeReportInfo.feedId != null) {
                Integer iTime = recvFeedsTimestamp.get(subscribeReportInfo.feedId);
                if (iTime != null) {
                    subscribeReportInfo.recvFeed = iTime;
                }
            }
            return subscribeReportInfo;
        }
    }

    /**
     * One stream, local or remote: its handler, view, ids, report and statistics objects. Publish
     * entries have publishConfig set and subscribe entries subscribeConfig. The condition field
     * tracks subscribe progress from CON_INIT through the reply or connection to CON_DESTROY.
     */
    private class StreamHandlerInfo
    {
        /**
         * CON_INIT until recvSubscribeReply marks CON_REPLY_DONE, which happens only on the
         * unsubscribe path, or onConnected marks CON_PC_DONE. unsubscribe then moves either to
         * CON_DESTROY.
         */
        public static final int CON_INIT = 0;
        public static final int CON_REPLY_DONE = 1;
        public static final int CON_PC_DONE = 2;
        public static final int CON_DESTROY = 3;

        public FeedInfo feedInfo;
        public PeerConnectionHandler handler;
        public PublishConfig publishConfig = null;
        public SubscribeConfig subscribeConfig = null;
        public String sessionId;
        public String streamId;
        /**
         * True for publishers, which send the offer; it picks publish or subscribe report fields.
         */
        public boolean isOfferSdp = false;
        /**
         * Set by onConnected and cleared by onDisconnected. Stats processing runs only while it is
         * true.
         */
        public boolean isConnected = false;
        public StatisticsManager statisticsManager;
        public ARTVCView artvcView = null;
        public boolean viewIsRendered = false;
        public PublishReportInfo publishReportInfo = null;
        public SubscribeReportInfo subscribeReportInfo = null;

        private final ArrayList<UnsubscribeFinishListener> unsubscribeFinishListenerList = new ArrayList<UnsubscribeFinishListener>();

        public boolean isUnsubscribe = false;
        public UnpublishFinishAutoListener unpublishFinishAutoListener = null;

        public int condition = CON_INIT;
        /**
         * -1 means no request is outstanding. subscribe stores the sender's id, and
         * recvSubscribeReply ignores replies that carry a different id.
         */
        public long subscribeRequestId = -1L;

        /**
         * Takes and clears the listener list under its lock, then hands the snapshot to the app. A
         * listener is delivered at most once, even when several paths finish the same unsubscribe.
         */
        public void callAllUnsubscribeFinishListener()
        {
            Log.I("AlipayRtcClient", "callAllUnsubscribeFinishListener size=" + unsubscribeFinishListenerList.size() + " feedInfo=" + this.feedInfo);

            ArrayList<UnsubscribeFinishListener> finishListenerList;

            synchronized(unsubscribeFinishListenerList)
            {
                finishListenerList = new ArrayList<UnsubscribeFinishListener>(unsubscribeFinishListenerList);
                unsubscribeFinishListenerList.clear();
            }

            if (eventListener != null) {
                eventListener.onUnsubscribeWithHandlerEvent(finishListenerList);
            }
        }

        public void addUnsubscribeFinishListener(UnsubscribeFinishListener unsubscribeFinishListener)
        {
            synchronized(unsubscribeFinishListenerList)
            {
                unsubscribeFinishListenerList.add(unsubscribeFinishListener);
            }
        }

        @Override
        public String toString() {
            return "StreamHandlerInfo{" +
                    "feedInfo=" + feedInfo +
                    ", handler=" + handler +
                    ", publishConfig=" + publishConfig +
                    ", sessionId='" + sessionId + '\'' +
                    ", streamId='" + streamId + '\'' +
                    ", isOfferSdp=" + isOfferSdp +
                    ", isConnected=" + isConnected +
                    ", statisticsManager=" + statisticsManager +
                    ", artvcView=" + artvcView +
                    ", viewIsRendered=" + viewIsRendered +
                    ", publishReportInfo=" + publishReportInfo +
                    ", subscribeReportInfo=" + subscribeReportInfo +
                    ", subscribeConfig=" + subscribeConfig +
                    '}';
        }
    }

    private void removeSubscribeHandlerInfo(StreamHandlerInfo streamHandlerInfo)
    {
        synchronized (subscriberStreamHandlerInfos) {
            Log.I("AlipayRtcClient", "removeSubscribeHandlerInfo " + streamHandlerInfo);
            // Resetting the request id makes a late reply for this entry fail recvSubscribeReply's
            // id check.
            streamHandlerInfo.subscribeRequestId = -1L;
            subscriberStreamHandlerInfos.remove(streamHandlerInfo);
        }
    }

    // Attaches a headless fragment to obtain the screen capture permission; its result is forwarded to onActivityResult
    private void activeScreenCapturePermissionFragment()
    {
        try {
            // When the context is not an Activity nothing happens and no error is raised.
            if (ContextUtility.getContext() != null && ContextUtility.getContext() instanceof Activity) {
                fragment = PermissionFragment.newInstance();
                fragment.setResultCallback(new PermissionFragment.IResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        AlipayRtcClient.this.onActivityResult(CAPTURE_PERMISSION_REQUEST_CODE, resultCode, data);
                        FragmentManager fragmentManager = ((Activity) ContextUtility.getContext()).getFragmentManager();
                        // The fragment removes itself once it has delivered the result.
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    }
                });
                FragmentManager fragmentManager = ((Activity) ContextUtility.getContext()).getFragmentManager();
                fragmentManager.beginTransaction().add(fragment, "TAG_PERMISSION").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Throwable e) {
            Log.E("AlipayRtcClient", "activeScreenCapturePermissionFragment failed, " + e.getMessage());
            if (eventListener != null) {
                eventListener.onError(ErrorCode.ERROR_SCREEN_CAPTURE_START_FAILED, "Can not get Screen Capture Permission!", null);
            }
        }
    }

    /**
     * Per-stream bridge from the peer connection to this client. Local SDP and candidates are sent
     * through signalling, connection changes drive app events, reports and teardown, and stats
     * snapshots feed the statistics manager and the app.
     */
    private class PeerConnectionEvents implements PeerConnectionClient.PeerConnectionEvents {
        private StreamHandlerInfo info;
        private StatisticInfo statisticInfo;
        private int vHeight = 0;
        private int vWidth = 0;

        public PeerConnectionEvents(StreamHandlerInfo info)
        {
            this.info = info;
            // Each stream has its own StatisticInfo for debug encoder statistics.
            statisticInfo = new StatisticInfo(cpuMonitor);
        }

        @Override
        public void onLocalDescription(SessionDescription sdp){
            Log.D("AlipayRtcClient", "PeerConnectionEvents onLocalDescription sdp="+sdp);
            sendOfferAnswerSdp(sdp, info.isOfferSdp, info);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidate candidate="+candidate);
            sendLocalIceCandidate(candidate, info);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidatesRemoved");
            sendLocalIceCandidateRemovals(candidates, info);
        }

        @Override
        public void onIceConnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceConnected");
        }

        @Override
        public void onIceDisconnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceDisconnected");
        }

        /**
         * Marks the connection done under the subscriber lock. If an unsubscribe was requested
         * meanwhile, it is completed instead of starting. Otherwise stats and the max bitrate are
         * enabled, screen shares keep resolution, the app gets PUBLISH_SUCCESS or, for normal
         * feeds, SUBSCRIBE_SUCCESS, and connection timing is recorded.
         */
        @Override
        public void onConnected() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onConnected");

            // Same lock as unsubscribe's condition check, so the two cannot interleave.
            synchronized (subscriberStreamHandlerInfos) {
                info.condition = StreamHandlerInfo.CON_PC_DONE;
            }

            if ( info.isUnsubscribe)
            {
                UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                unsubscribeConfig.feedInfo = info.feedInfo;
                unsubscribe( unsubscribeConfig );
            }
            else {
                info.isConnected = true;
                info.handler.setStatsReportEnable();
                info.handler.setVideoMaxBitrate();

                if (info.publishConfig != null && PublishVideoSource.VIDEO_SOURCE_SCREEN.equals(info.publishConfig.videoSource))
                {
                    Log.D("AlipayRtcClient", "VIDEO_SOURCE_SCREEN for MAINTAIN_RESOLUTION");
                    // Screen content keeps its resolution and lets frame rate drop under load.
                    info.handler.setVideoDegradationPreference(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value);
                }

                if (eventListener != null) {
                    if (info.publishConfig != null)
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_SUCCESS, "", null);
                    else if (isNormalFeed(info.feedInfo.feedId))
                    {
                        Log.W("debug", "\u91cd\u8fde\u6210\u529f");
                        eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_SUCCESS, "", null);
                    }
                }

                if (info.statisticsManager != null) {
                    info.statisticsManager.EndEstablishConnecting("connected");
                }

                if (info.isOfferSdp) {
                    info.publishReportInfo.peerConnectionResult = 0;
                    info.publishReportInfo.pcConnectComplete = (int) (System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);
                } else {
                    info.subscribeReportInfo.peerConnectionResult = 0;
                    info.subscribeReportInfo.pcConnectComplete = (int) (System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);
                }
            }
        }

        /**
         * Also runs for closes and peer errors. A stream that never connected only completes its
         * pending finish listeners. A connected one stops statistics, notifies the app and
         * finishes its listeners, then unpublishes or unsubscribes itself if its handler is still
         * open. Finally the close time and lastEventCode go into its report.
         */
        @Override
        public void onDisconnected() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onDisconnected, isConnected === "+ (info != null ? info.isConnected : null));

            if (info == null)
                return;

            // Never connected: only notify the pending finish listeners
            if (!info.isConnected) {

                if (info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");

                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                } else {
                    Log.I("AlipayRtcClient", "is subscribe");

                    info.callAllUnsubscribeFinishListener();

                    if (eventListener != null && info.isUnsubscribe && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                }

                return;
            }

            info.isConnected = false;

            if (info.statisticsManager != null)
            {
                info.statisticsManager.stopReport();
                info.statisticsManager.conferenceDisconnectiong(null);
            }

            if (eventListener != null) {
                if ( info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");
                    if ( eventListener != null && isNormalFeed(info.feedInfo.feedId))
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_DISCONNECT, "pub peer connection close", null);
                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                    // Only a handler that is still open triggers an unpublish here; one already
                    // closed by releaseResource does not.
                    if (info.handler != null && !info.handler.isClosed()) {
                        Log.I("AlipayRtcClient", "disconnect\uff1acall unpublish");
                        UnpublishConfig unpublishConfig = new UnpublishConfig();
                        unpublishConfig.videoSource = info.publishConfig.videoSource;
                        unpublishConfig.audioSource = info.publishConfig.audioSource;
                        unpublish(unpublishConfig);
                    }
                }else {
                    Log.I("AlipayRtcClient", "is subscribe");

                    if (info.subscribeConfig != null && info.subscribeConfig.options != null && info.subscribeConfig.options.recvVideo && info.viewIsRendered && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onRemoteViewStop(info.feedInfo, info.artvcView);
                    }

                    if(info.feedInfo != null && isNormalFeed(info.feedInfo.feedId))
                        eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_DISCONNECT, "sub peer connection close", null);

                    if (info.isUnsubscribe && eventListener != null && info.feedInfo != null && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                    info.callAllUnsubscribeFinishListener();

                    if (info.subscribeConfig != null) {
                        // Same rule for subscribers: an open handler leads to an unsubscribe using
                        // the feed from the original subscribe config.
                        if (info.handler != null && !info.handler.isClosed()) {
                            Log.I("AlipayRtcClient", "disconnect\uff1acall unsubscribe");
                            UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                            unsubscribeConfig.feedInfo = info.subscribeConfig.info;
                            unsubscribe(unsubscribeConfig);
                        }
                    }
                }
            }

            if (info.isOfferSdp) {
                info.publishReportInfo.pcClosed = (int) (System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);
                info.publishReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                // Retries used equals the configured retry count minus startRecordingRetryTimes,
                // so 3 configured and 1 remaining gives 2.
                info.publishReportInfo.audioRecordRetryTimes = ConfigManager.getInstance().getAudioRecordArguments().audioStartRetryTimes - WebRtcAudioRecord.startRecordingRetryTimes;
                if (reportManager != null) {
                    reportManager.reportData(0, info.publishReportInfo);
                }
            } else {
                info.subscribeReportInfo.pcClosed = (int) (System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);
                info.subscribeReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                if (reportManager != null) {
                    reportManager.reportData(1, info.subscribeReportInfo);
                }
            }
        }

        @Override
        public void onPeerConnectionClosed() {
            Log.D("AlipayRtcClient","PeerConnectionEvents onPeerConnectionClosed");
            onDisconnected();
        }

        /**
         * Ignored until connected. Each batch updates debug info, starts reporting, parses every
         * report's values into the statistics manager and signals size changes for send reports.
         * It then passes real-time stats and bandwidth changes to the app. For local streams it
         * may mute or unmute video around a configured bandwidth threshold. Exceptions are caught
         * and logged.
         */
        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            Log.D("AlipayRtcClient", "onPeerConnectionStatsReady");

            if (!info.isConnected) {
                return;
            }

            if (reports == null)
                return;

            try {
                if ( reports.length <= 0)
                    return;

                int statLen = reports.length;

                if (statisticInfo != null && eventListener != null) {
                    StatisticInfoForDebug statisticInfoForDebug = statisticInfo.updateEncoderStatistics(reports);
                    eventListener.onStatisticDebugInfo(statisticInfoForDebug, info.feedInfo);
                }

                if (info.statisticsManager == null) {
                    return;
                }

                //start report
                info.statisticsManager.startReport();

                for (int i = 0; i < statLen; i++) {
                    StatsReport report = reports[i];
                    boolean isChannelAudio = AlipayRtcClient.this.isChannelAudio(report);
                    boolean isSelectCandidatePair = AlipayRtcClient.this.isSelectCanndidatePairId(report);
                    boolean isVideoBwe = isVideoBweType(report);

                    info.statisticsManager.parseValueWithSSRC(report);

                    if (eventExtendListener != null) {
                        // Only send-side reports whose size changed to positive values trigger
                        // onVideoSizeChangedTo, so a change from 640x480 to 1280x720 fires once.
                        if ((report.id.contains("send")) && (vHeight != info.statisticsManager.vHeight || vWidth != info.statisticsManager.vWidth)) {

                            if (info.statisticsManager.vHeight > 0 && info.statisticsManager.vWidth > 0) {
                                vHeight = info.statisticsManager.vHeight;
                                vWidth = info.statisticsManager.vWidth;
                                eventExtendListener.onVideoSizeChangedTo(vWidth, vHeight, info.artvcView, info.feedInfo);
                            }
                        }
                    }

                    for (StatsReport.Value value : report.values) {

                        APStatsReport.Value valueTmp = new APStatsReport.Value(value.name, value.value);
                        info.statisticsManager.parseValueWithSelectCandidatePairId(isChannelAudio, valueTmp);

                        info.statisticsManager.parseSelectChannelValues(isSelectCandidatePair, value, report.timestamp);

                        info.statisticsManager.parseVideoBweInfo(isVideoBwe, value);

                        // Route is static and filled once, from the selected pair's local
                        // candidate type.
                        if (isSelectCandidatePair && "googLocalCandidateType".equals(value.name)) {
                            if (TextUtils.isEmpty(StatisticsManager.route)) {
                                Log.D("AlipayRtcClient", "onPeerConnectionStatsReady route=" + value.value);
                                StatisticsManager.route = value.value;
                            }
                        }
                    }
                }

                info.statisticsManager.recordCpuUsage();

                if (eventListener != null) {
                    RealTimeStatisticReport realTimeStatisticReport = info.statisticsManager.getRealTimeStatisticReport();
                    eventListener.onRealTimeStatisticInfo(realTimeStatisticReport, info.feedInfo);

                    if (info.statisticsManager.isBandwidthLow()) {
                        eventListener.onBandwidthImportanceChangeNotify(true, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                    } else if (info.statisticsManager.isBandwidthEnough()) {
                        eventListener.onBandwidthImportanceChangeNotify(false, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                    }
                }

                // Local stream: stop or resume local video depending on the available bandwidth
                if (info.feedInfo != null && info.feedInfo.uid == null) {
                    // With a threshold of 200, an available value of 150 mutes and 250 unmutes.
                    // Each batch calls muteLocalVideo again, which also reports the state to the
                    // server.
                    if (ConfigManager.getInstance().getCommonConfig().lowBandwidthStopVideo) {
                        LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                        localVideoInfo.videoSource = info.publishConfig.videoSource;
                        if (ConfigManager.getInstance().getCommonConfig().lowBandwidthThreshold > info.statisticsManager.getCurrentAvailableWidth()) {
                            muteLocalVideo(localVideoInfo, true);
                        } else {
                            muteLocalVideo(localVideoInfo, false);
                        }
                    }
                }
            }catch(Throwable e) {
                Log.D("AlipayRtcClient", "onPeerConnectionStatsReady exp=" + e.toString());
            }
        }

        /**
         * Reports code 204 to the app, then runs the disconnect handling.
         */
        @Override
        public void onPeerConnectionError(final String description) {
            Log.E("AlipayRtcClient","PeerConnectionEvents onPeerConnectionError msg="+description);

            if (eventListener != null)
                eventListener.onError(204, "onPeerConnectionError msg="+description, null);

            onDisconnected();
        }
    }
}
