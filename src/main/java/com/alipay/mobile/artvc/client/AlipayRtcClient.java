package com.alipay.mobile.artvc.client;
import android.content.Intent;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class AlipayRtcClient {
    private static final String TAG = "AlipayRtcClient";

    public static class RoomParameters {
        String roomId;
        String token;
        String subBiz;
        String bizName;
        String uid;
    }

    /**
     * Not static, so every instance keeps a reference to its enclosing client. The hasResponse
     * flag starts false until it is explicitly set.
     */
    private class InviteTimeoutParams {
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
    /**
     * Each field trial is written as "Name/Group/", so this one string turns on two trials and can
     * be joined directly to the other trial strings.
     */
    private static final String VIDEO_FLEXFEC_FIELDTRIAL =
            "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";

    /**
     * These four request codes must stay distinct so that each permission result can be matched
     * back to the request that caused it.
     */
    private final static int REQUEST_CODE_PREVIEW = 1024;
    private final static int REQUEST_CODE_PUBLISH = 1025;
    private final static int REQUEST_CODE_PHONE_STATE = 1026;
    private final static int CAPTURE_PERMISSION_REQUEST_CODE = 1027;

    /**
     * Static, so the screen-capture permission result is shared by every client in the process and
     * survives the instance that asked for it.
     */
    public static int mediaProjectionPermissionResultCode;
    public static Intent mediaProjectionPermissionResultData;

    private String uid;
    private String bizName;
    private String deviceToken;
    private String subBiz;
    private String sign;
    private int deviceHeartbeatInterval;
    private int heartbeatInterval;

    private PublishConfig screenSharedPublishConfig;

    private CpuMonitor cpuMonitor;

    private PeerConnectionFactory factory;

    private PublishConfig currentPublishConfig;

    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private RemoteUserEventListener remoteUserEventListener = null;
    private AudioListener audioListener = null;

    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;

    private boolean isFactoryError = false;
    private boolean isCreateOrJoin = false;
    private boolean isOnTheWayRoom = false;
    /**
     * Volatile so that a session id written on one thread is seen by every other thread that reads
     * it.
     */
    private volatile String currentSessionId;

    // Audio manager
    private AppRTCAudioManager audioManager = null;
    private boolean autoPublish = true;
    private boolean autoSubscribe = true;
    /**
     * Both defaults are created here, so they are never null before a caller replaces them.
     */
    private PublishConfig autoPublishConfig = new PublishConfig();
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();

    private boolean isSDPRecv = false;
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();

    private List<P2PInfo> mIceQueue = new ArrayList<>();

    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<>();

    // StreamHandlerInfo
    StreamHandlerInfo cameraPreviewHandlerInfo = null;

    private final List<ParticipantInfo> currentRoomParticipants = new ArrayList<>();

    private AlipayRtcClient.RoomParameters roomParameters = new AlipayRtcClient.RoomParameters();

    // Video and Audio
    private boolean videoFlexfecEnabled = false;
    private boolean disableWebRtcAGCAndHPF = false;
    private boolean enableRtcEventLog = false;
    private boolean videoCodecHwAcceleration = true;
    private boolean loopback = false;
    private boolean tracing = false;
    private boolean useOpenSLES = false;
    private boolean disableBuiltInAEC = false;
    private boolean disableBuiltInAGC = false;
    private boolean disableBuiltInNS = false;
    private String videoCodec = "H264 Baseline";

    private boolean frontCamera = true;

    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    private boolean needRoomCode = false;
    //权限
    private boolean previewPermissionRequestSuspended = false;
    private boolean publishPermissionRequestSuspended = false;
    private boolean photoStatePermissionRequestSuspended = false;
    //定时器
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();//发布定时器
    private final HashMap<String, Integer> subscribeTimer = new HashMap<>();//订阅定时器
    /**
     * InviteTimeoutParams does not override equals or hashCode, so an entry here can only be found
     * or removed with the same instance that was put in.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();//邀请定时器
    private final Map<String, Integer> replyTimer = new HashMap<>();//回复定时器
    //降级策略
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();//降级策略配置

    private PermissionFragment fragment = null;

    /**
     * Public and mutable. ALL lets every candidate type be gathered, while RELAY would allow only
     * relayed candidates.
     */
    public PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;
}
