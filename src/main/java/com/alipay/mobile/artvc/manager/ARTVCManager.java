/*
 * Wraps one lazily created AlipayRtcClient and gives callers a single entry point for rooms,
 * invitations, publishing, subscribing, muting, camera and video-effect calls, mostly forwarding
 * each call to the client. Callbacks from the client come back through clientEventListener and
 * artvcEventExtendListener. These report selected events to the server through the client and then
 * pass each event on to the caller's ARTVCEventListener. When a room is entered, the audio,
 * interrupt, network and CPU monitors are built on the main thread; releaseMonitor stops the
 * audio, interrupt and network monitors after a leave or clean. The class also records the camera
 * and mic mute state the caller chose, so it can be restored when the app returns from the
 * background, and it caches video degradation preferences so they can be applied again once a
 * publish succeeds.
 */
package com.alipay.mobile.artvc.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.artvc.alipayLog.AlipayLog;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.AlipayRtcClient;
import com.alipay.mobile.artvc.client.AlipayRtcClientEventExtendListener;
import com.alipay.mobile.artvc.client.AlipayRtcClientEventListener;
import com.alipay.mobile.artvc.client.AppRTCAudioManager;
import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.RemoteUserEventListener;
import com.alipay.mobile.artvc.client.UnpublishFinishListener;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.ErrorCode;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventType;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.monitor.NetMonitor;
import com.alipay.mobile.artvc.monitor.UserLeaveHintMonitor;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.floating.FloatingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;

/**
 * ARTVC 管理类，封装 AlipayRtcClient 及音频、中断、网络等监视器
 */
public class ARTVCManager {
    private static final String TAG = ARTVCManager.class.getSimpleName();
    // RTC 的具体实现类
    private AlipayRtcClient rtcClient = null;
    // SignalSender 的具体实现类
    private SignalSender signalSender;
    /**
     * Lock shared by initRtcClient and the main-thread task in initMonitor, so the client is not
     * being replaced while the monitors are handed to it.
     */
    private final Object mutexObject = new Object();
    /**
     * Together with currentSubBiz, this is the key for every ConfigManager lookup here (blox
     * experiment, background config, floating window config). It stays null until createRoom,
     * joinRoom or setAlipayRtcOptions supplies a value.
     */
    private String currentBizName = null;
    private String currentSubBiz = null;
    /**
     * Built on the main thread by initMonitor and set back to null by releaseMonitor. A client
     * created before the first room entry therefore receives null and only gets the real manager
     * later through updateMonitor.
     */
    private AppRTCAudioManager audioManager;
    /**
     * Started in initMonitor and stopped either here in clean or in the posted releaseMonitor
     * task; its listener is interruptListener.
     */
    private InterruptMonitor interruptMonitor;
    private NetMonitor netMonitor;
    /**
     * Stays null on devices where CpuMonitor.isSupported is false, and nothing in this class
     * releases it.
     */
    private CpuMonitor cpuMonitor;
    private ConfigManager configManager;
    /**
     * Kept so that a client created later by initRtcClient is given the same listener as the
     * current one.
     */
    private RemoteUserEventListener remoteUserEventListener;
    //floatingWindow 管理。
    private FloatingManager floatingManager;
    // ReportManager 实现类
    private ReportManager reportManager = null;
    // 视频相关推送状态
    private Map<PublishVideoSource, Boolean> publishVideoStatus = new HashMap<>();
    // 音频相关推送状态
    private Map<PublishAudioSource, Boolean> publishAudioStatus = new HashMap<>();
    // 视频相关订阅状态
    private Map<String, Boolean> subscribeVideoStatus = new HashMap<>();
    // 音频相关订阅状态
    private Map<String, Boolean> subscribeAudioStatus = new HashMap<>();
    // 是否在房间内
    private boolean isInRoom = false;
    // 降级偏好缓存
    private HashMap<PublishVideoSource, Integer> degradationPreferenceMap = new HashMap<>();
    private UserLeaveHintMonitor userLeaveHintMonitor;

    /**
     * Bound to the main looper, so monitor creation and release always run on the main thread, in
     * the order they were posted.
     */
    private Handler mainThreadHandler;

    // 是否为扬声器优先
    private boolean isEnableSpeaker = true;


    /**
     * The listener is stored before anything else so that callbacks can reach it. initLogger
     * creates reportManager before any client or signal sender could need it. The RTC client
     * itself is not built here; the first call that needs it creates it.
     */
    public ARTVCManager(ARTVCEventListener eventListener) {
        this.eventListener = eventListener;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        initLogger();
        initConfig();
        userLeaveHintMonitor = new UserLeaveHintMonitor();
        // Both the background-mute listener and the floating-window listener are passed to the
        // leave-hint monitor, one after the other.
        userLeaveHintMonitor.setListener(userLeaveHintListener);
        userLeaveHintMonitor.setListener(userLeaveHintFloatingManagerListener);
        Log.I(TAG, "ARTVCManager");
    }

    /**
     * 设置额外的事件监听事件
     *
     * @param eventExtendListener 事件监听器
     */
    public void setEventExtendListener(ARTVCEventExtendListener eventExtendListener) {
        this.eventExtendListener = eventExtendListener;
    }

    /**
     * 获取调试信息
     *
     * @param key 获取调试信息 key 值，目前可支持：useBloxRender
     * @return 返回特定的调试信息，
     * key：useBloxRender，
     * value：是否开启 blox 渲染逻辑；其他 key 返回空字符串
     */
    public String getDebugInfo(String key) {
        // Switching on a String throws NullPointerException when key is null, so callers must pass
        // a non-null key. Any key other than "useBloxRender" returns "".
        switch (key) {
            case "useBloxRender":
                // String concatenation turns the boolean enable flag for the current biz into
                // "true" or "false". If no biz has been set yet, the lookup runs with null names.
                return "" + ConfigManager.getInstance().getBloxExperiment().getParams(currentBizName, currentSubBiz).enable;
            default:
                return "";
        }
    }

    /**
     * 更新内部配置
     *
     * @param key   内部配置关键词
     * @param value key 对应的配置, 可以是字符串或者 Map 对象等
     */
    public void config(String key, Object value) {
        // The value goes into the InfoManager singleton rather than to the client, and clean()
        // erases it.
        InfoManager.getInstance().put(key, value);

    }

    /**
     * 清除运行时创建的数据
     */
    public void clean() {
        // The speaker flag is reset first so that the next initMonitor picks the speaker again.
        // The client is cleaned but not set back to null, so later calls reuse the same instance.
        isEnableSpeaker = true;
        if (rtcClient != null) {
            rtcClient.clean();
        }

        if (interruptMonitor != null) {
            // The interrupt monitor is stopped and set to null right away on the calling thread.
            // The releaseMonitor task that follows then finds it null and stops only the audio and
            // network monitors, later, on the main thread.
            interruptMonitor.stopMonitor();
            interruptMonitor = null;
        }

        releaseMonitor();
        // Setting this to null makes the next createRoom or joinRoom rebuild the floating manager
        // from whatever config is current then.
        floatingManager = null;
        ListenerManager.clear();
        configManager.clean();
        degradationPreferenceMap.clear();
        InfoManager.getInstance().clean();
    }


    /**
     * 设置 SignalSender 的实现的信令通道
     *
     * @param signalSender 信令通道 SignalSender 实现类对象
     */
    public void setSignalSender(SignalSender signalSender) {
        // If no client exists yet, the sender is only stored, and initRtcClient passes it to the
        // constructor later. An existing client is switched over through updateSignalSender.
        Log.I(TAG, "setSignalSender");
        this.signalSender = signalSender;
        if (this.signalSender != null && this.reportManager != null) {
            this.signalSender.setReportManager(this.reportManager);
        }
        if (this.rtcClient != null) {
            this.rtcClient.updateSignalSender(signalSender);
        }
    }

    /**
     * 该接口用于创建一个房间
     *
     * @param params 创建房间时所需要的参数
     */
    public void createRoom(final CreateRoomParams params) {
        // The client is created on demand. The biz names are stored before initFloatingManager,
        // because that method reads them to decide whether a floating window applies. If params is
        // null, the previous biz names are kept and null is passed on to the client.
        Log.I(TAG, "createRoom");
        if (rtcClient == null) {
            initRtcClient();
        }
        if (this.userLeaveHintMonitor != null) {
            this.userLeaveHintMonitor.setForeground();
        }
        if (null != params) {
            currentBizName = params.bizName;
            currentSubBiz = params.subBiz;
        }
        initFloatingManager();
        if (null != floatingManager) {
            // With a floating manager, the create is deferred until its permission check calls
            // onCheckEnd. rtcClient is read from the field at that moment, not captured when this
            // call was made.
            floatingManager.createOrJoinRoom(new FloatingManager.OnFloatingPermissionCheckListener() {
                @Override
                public void onCheckEnd() {
                    rtcClient.createRoom(params);
                }
            }, ContextUtility.getContext());
        } else {
            rtcClient.createRoom(params);
        }

    }

    /**
     * 该接口用于加入房间
     *
     * @param params 加入房间所需要的参数
     */
    public void joinRoom(final JoinRoomParams params) {
        // Follows the same steps as createRoom: create the client on demand, mark the app as in
        // the foreground, record the biz names, then join either right away or after the floating
        // permission check.
        Log.I(TAG, "joinRoom");
        if (rtcClient == null) {
            initRtcClient();
        }
        if (this.userLeaveHintMonitor != null) {
            this.userLeaveHintMonitor.setForeground();
        }
        if (null != params) {
            currentBizName = params.bizName;
            currentSubBiz = params.subBiz;
        }
        initFloatingManager();
        if (null != floatingManager) {
            floatingManager.createOrJoinRoom(new FloatingManager.OnFloatingPermissionCheckListener() {
                @Override
                public void onCheckEnd() {
                    rtcClient.joinRoom(params);
                }
            }, ContextUtility.getContext());
        } else {
            rtcClient.joinRoom(params);
        }
    }


    /**
     * 邀请接口
     *
     * @param params 被邀请人业务参数
     */
    public String invite(InviteParams params) {
        // Creates the client if needed and returns whatever string the client's invite returns.
        Log.I(TAG, "invite");
        if (rtcClient == null) {
            initRtcClient();
        }
        return rtcClient.invite(params);
    }


    /**
     * 被邀请人回复邀请
     *
     * @param param 回复邀请需要的参数
     */
    public void replyInvite(ReplyOfInviteParam param) {
        Log.I(TAG, "replyInvite");
        if (rtcClient == null) {
            initRtcClient();
        }
        rtcClient.replyInvite(param);
    }

    /**
     * 该接口用于离开房间
     */
    public void leaveRoom() {
        // The floating window is closed first, and isInRoom drops at once, before onLeaveRoom
        // arrives. The monitors are released only when the client calls back onLeaveRoom.
        Log.I(TAG, "leaveRoom");
        floatManagerLeaveRoom();
        if (rtcClient != null) {
            rtcClient.leaveRoom();
        }
        isInRoom = false;
    }

    /**
     * 设备注册请求
     *
     * @param req 注册请求参数
     */
    public void doRegister(DeviceRegisterReq req) {
        Log.I(TAG, "doRegister");
        if (rtcClient == null) {
            initRtcClient();
        }
        rtcClient.doRegister(req);
    }

    /**
     * 使用房间号加入房间，房间号通过回调 onRoomCode(String code) 获取
     *
     * @param code 房间号
     */
    public void joinCode(String code) {
        Log.I(TAG, "joinCode");
        // Unlike createRoom and joinRoom, this does not create a client. Called before any client
        // exists, the code is silently dropped; publish, subscribe and the other plain forwarders
        // below behave the same way.
        if (rtcClient != null) {
            rtcClient.joinCode(code);
        }
    }

    /**
     * 发布流
     *
     * @param config 推流配置
     */
    public void publish(PublishConfig config) {
        Log.I(TAG, "publish");
        if (rtcClient != null) {
            rtcClient.publish(config);
        }
    }

    /**
     * 取消推流
     *
     * @param config 取消推流的流信息配置
     */
    public void unpublish(UnpublishConfig config) {
        Log.I(TAG, "unpublish");
        if (rtcClient != null) {
            rtcClient.unpublish(config);
        }
    }

    /**
     * 取消推流，完成后回调监听器
     *
     * @param config   取消推流的流信息配置
     * @param listener 完成回调
     */
    public void unpublish(UnpublishConfig config, UnpublishFinishListener listener) {
        Log.I(TAG, "unpublish");
        if (rtcClient != null) {
            rtcClient.unpublish(config, listener);
        }
    }

    /**
     * 订阅流
     *
     * @param config 订阅流配置
     */
    public void subscribe(SubscribeConfig config) {
        Log.I(TAG, "subscribe");
        if (rtcClient != null) {
            rtcClient.subscribe(config);
        }
    }

    /**
     * 取消订阅流
     *
     * @param config 取消订阅流配置
     */
    public void unsubscribe(UnsubscribeConfig config) {
        Log.I(TAG, "unsubscribe");
        if (rtcClient != null) {
            rtcClient.unsubscribe(config);
        }
    }

    /**
     * 取消订阅流，完成后回调监听器
     *
     * @param config   取消订阅流配置
     * @param listener 完成回调
     */
    public void unsubscribe(UnsubscribeConfig config, UnsubscribeFinishListener listener) {
        Log.I(TAG, "unsubscribe with listener");
        if (rtcClient != null) {
            rtcClient.unsubscribe(config, listener);
        }
    }

    /**
     * 设置房间连接成功后自动推流配置
     *
     * @param config 自动推流的覆盖配置
     */
    public void setAutoPublishConfig(PublishConfig config) {
        Log.I(TAG, "setAutoPublishConfig");
        // The client is created here so that the config is held by the client before any room is
        // entered. After initRtcClient the field is set, so the second check passes.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        if (this.rtcClient != null) {
            this.rtcClient.setAutoPublishConfig(config);
        }
    }

    /**
     * 设置房间连接成功后自动订阅配置
     *
     * @param config 自动订阅配置
     */
    public void setAutoSubscribeConfig(SubscribeConfig config) {
        Log.I(TAG, "setAutoSubscribeConfig");
        if (this.rtcClient == null) {
            initRtcClient();
        }
        if (this.rtcClient != null) {
            this.rtcClient.setAutoSubscribeConfig(config);
        }
    }

    /**
     * 获取当前的自动推流配置
     *
     * @return 当前自动推流配置
     */
    public PublishConfig getCurrentAutoPublishConfig() {
        Log.I(TAG, "getCurrentAutoPublishConfig");
        // Returns null when no client exists, so callers must handle a missing config.
        if (this.rtcClient != null) {
            return rtcClient.getCurrentAutoPublishConfig();
        } else {
            return null;
        }
    }

    /**
     * 设置自动推流和自动订阅
     *
     * @param autoPublish   是否自动推流
     * @param autoSubscribe 是否自动订阅
     */
    public void setAutoPublishSubscribe(boolean autoPublish, boolean autoSubscribe) {
        Log.I(TAG, "setAutoPublishSubscribe");
        if (this.rtcClient == null) {
            initRtcClient();
        }
        if (this.rtcClient != null) {
            this.rtcClient.setAutoPubSub(autoPublish, autoSubscribe);
        }
    }

    /**
     * 获取是否开启自动推流
     *
     * @return 如果为 true 为自动推流
     */
    public boolean isAutoPublish() {
        Log.I(TAG, "isAutoPublish");
        // Reports false when no client exists, even if setAutoPublishSubscribe has never been
        // called.
        if (this.rtcClient != null) {
            return rtcClient.isAutoPublish();
        } else {
            return false;
        }
    }

    /**
     * 获取是否开启自动订阅
     *
     * @return 如果为 true 为自动订阅
     */
    public boolean isAutoSubscribe() {
        Log.I(TAG, "isAutoSubscribe");
        if (this.rtcClient != null) {
            return rtcClient.isAutoSubscribe();
        } else {
            return false;
        }
    }

    /**
     * 开启摄像头预览
     */
    public void startCameraPreview() {
        Log.I(TAG, "startCameraPreview");
        // Creating the client here lets a preview run before any room exists. At that point the
        // client may still lack the audio manager and CPU monitor, which initMonitor supplies
        // later.
        if (rtcClient == null) {
            initRtcClient();
        }
        rtcClient.startCameraPreview();
    }

    /**
     * 关闭摄像头预览。
     */
    public void stopPreview() {
        Log.I(TAG, "stopPreview");
        if (rtcClient != null) {
            rtcClient.stopPreview();
        }
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera() {
        Log.I(TAG, "switchCamera");
        if (this.rtcClient != null) {
            rtcClient.switchCamera();
        }
    }

    /**
     * 设置是否禁用本地视频发送
     *
     * @param info 视频源等配置
     * @param mute 禁用视频
     */
    public void muteLocalVideo(LocalVideoInfo info, boolean mute) {
        Log.I(TAG, "muteLocalVideo");
        if (this.rtcClient != null) {
            // info is dereferenced after the client call, so a null info throws
            // NullPointerException. Only the camera source is recorded, stored as !mute: mute=true
            // stores false, and that is what is restored after a return from the background.
            this.rtcClient.muteLocalVideo(info, mute);
            if (info.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                this.updateMediaStatus(info.videoSource, !mute);
            }
        }
    }

    /**
     * 设置是否禁用所有本地视频发送
     *
     * @param mute 禁用视频
     */
    public void muteAllLocalVideo(boolean mute) {
        Log.I(TAG, "muteAllLocalVideo");
        if (this.rtcClient != null) {
            this.rtcClient.muteAllLocalVideo(mute);
            // Only the camera entry is updated, with the same inversion: muteAllLocalVideo(false)
            // stores true for VIDEO_SOURCE_CAMERA.
            this.updateMediaStatus(PublishVideoSource.VIDEO_SOURCE_CAMERA, !mute);
        }
    }

    /**
     * 设置是否禁用远端用户视频
     *
     * @param info 远端视频源等配置
     * @param mute 禁用视频
     */
    public void muteRemoteVideo(RemoteVideoInfo info, boolean mute) {
        Log.I(TAG, "muteRemoteVideo");
        if (this.rtcClient != null) {
            this.rtcClient.muteRemoteVideo(info, mute);
        }
    }

    /**
     * 设置是否禁用所有远端用户视频
     *
     * @param mute 禁用视频
     */
    public void muteAllRemoteVideo(boolean mute) {
        Log.I(TAG, "muteAllRemoteVideo");
        if (this.rtcClient != null) {
            this.rtcClient.muteAllRemoteVideo(mute);
        }
    }

    /**
     * 设置是否禁用本地音频发送
     *
     * @param info 音频源等配置
     * @param mute 禁用音频
     */
    public void muteLocalAudio(LocalAudioInfo info, boolean mute) {
        Log.I(TAG, "muteLocalAudio");
        if (this.rtcClient != null) {
            // As with video, info must not be null. Only the mic entry is stored, as !mute, and
            // only when a client exists.
            this.rtcClient.muteLocalAudio(info, mute);
            if (info.audioSource == PublishAudioSource.AUDIO_SOURCE_MIC) {
                this.updateMediaStatus(info.audioSource, !mute);
            }
        }
    }

    /**
     * 设置是否禁用所有本地音频发送
     *
     * @param mute 禁用音频
     */
    public void muteAllLocalAudio(boolean mute) {
        Log.I(TAG, "muteAllLocalAudio");
        if (this.rtcClient != null) {
            this.rtcClient.muteAllLocalAudio(mute);
            // Records the mic as !mute. Other audio sources are not tracked.
            this.updateMediaStatus(PublishAudioSource.AUDIO_SOURCE_MIC, !mute);
        }
    }

    /**
     * 设置是否禁用远端用户音频
     *
     * @param info 远端音频源等配置
     * @param mute 禁用音频
     */
    public void muteRemoteAudio(RemoteAudioInfo info, boolean mute) {
        Log.I(TAG, "muteRemoteAudio");
        if (this.rtcClient != null) {
            this.rtcClient.muteRemoteAudio(info, mute);
        }
    }

    /**
     * 设置是否禁用所有远端用户音频
     *
     * @param mute 禁用音频
     */
    public void muteAllRemoteAudio(boolean mute) {
        Log.I(TAG, "muteAllRemoteAudio");
        if (this.rtcClient != null) {
            this.rtcClient.muteAllRemoteAudio(mute);
        }

    }

    /**
     * 是否激活扬声器
     */
    public void enableSpeaker(boolean enableSpeaker) {
        Log.I(TAG, "enableSpeaker");
        // The flag is stored even when there is no client, so the audio manager built by the next
        // initMonitor uses this route.
        this.isEnableSpeaker = enableSpeaker;
        if (this.rtcClient != null) {
            this.rtcClient.enalbeSpeaker(enableSpeaker);
        }
    }

    /**
     * 获取远端用户
     */
    public List<ParticipantInfo> getRemoteUsers() {
        Log.I(TAG, "getRemoteUsers");
        if (this.rtcClient != null) {
            // Returns null rather than an empty list when no client exists.
            return this.rtcClient.getRemoteParticipants();
        }
        return null;
    }

    /**
     * 对指定视频流截图
     */
    public void snapshot(FeedInfo info) {
        Log.I(TAG, "snapshot");
        if (rtcClient != null) {
            this.rtcClient.snapshot(info);
        }
    }

    /**
     * 自定义流是否已经开启预览
     */
    public boolean isPreviewStarted(PublishVideoSource source) {
        Log.I(TAG, "isPreviewStarted");
        if (this.rtcClient != null) {
            return this.rtcClient.isPreviewStarted(source);
        }
        return false;
    }

    /**
     * 转发权限请求结果
     *
     * @param requestCode  请求码
     * @param permissions  权限码
     * @param grantResults 回调结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.D(TAG, "onRequestPermissionsResult: " + requestCode);
        if (this.rtcClient != null) {
            this.rtcClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 注册自定义监控
     */
    public void setReportInterface(ReportInterface reportInterface) {
        Log.I(TAG, "setReportInterface");
        // reportManager is created in the constructor, so the reporter always reaches it; the
        // check only guards against a null field.
        if (this.reportManager != null) {
            this.reportManager.setReporter(reportInterface);
        }
    }

    /**
     * 发送自定义消息
     */
    public void sendMessage(Msg4Send msg) {
        Log.I(TAG, "sendMessage, " + msg);
        if (this.rtcClient != null) {
            this.rtcClient.sendMessage(msg);
        }
    }

    /**
     * 推送自定义视频帧
     */
    public void pushCustomVideoData(byte[] bytes, int width, int height, int rotation) {
        // Concatenating a byte array into a String logs its type and identity hash, not its
        // contents.
        Log.I(TAG, "pushCustomVideoData, bytes = " + bytes + ", width = " + width + ", height = " + height + ", rotation = " + rotation);
        if (this.rtcClient != null) {
            this.rtcClient.pushCustomVideoData(bytes, width, height, rotation);
        }
    }

    /**
     * 更新视频配置和最大码率
     */
    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource source) {
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate);
        if (this.rtcClient != null) {
            this.rtcClient.updateVideoProfile(videoProfile, maxBitrate, source);
        }
    }

    /**
     * 转发 activity 的 onActivityResult 结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.I(TAG, "onActivityResult, requestCode = " + requestCode
                + ", resultCode = " + resultCode + ", data = " + data);
        if (this.rtcClient != null) {
            this.rtcClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 通知用户离开或回到前台
     */
    public void onUserLeaveOrReturn(int state) {
        if (this.userLeaveHintMonitor != null) {
            // The listeners registered in the constructor treat 0 as the user leaving and 1 as the
            // user returning.
            this.userLeaveHintMonitor.onUserLeaveOrRetrun(state);
        }
    }

    /**
     * 设置美颜等级
     */
    public void setBeautyLevel(FeedInfo info, float level) {
        if (this.rtcClient != null) {
            this.rtcClient.setBeautyLevel(info, level);
        }
    }

    /**
     * 设置虚拟背景图像
     */
    public void setBackgroundImage(FeedInfo info, Bitmap bitmap) {
        if (this.rtcClient != null) {
            this.rtcClient.setBackgroundImage(info, bitmap);
        }
    }

    /**
     * 设置虚拟背景颜色
     */
    public void setBackgroundReplaceColor(FeedInfo info, int color) {
        if (this.rtcClient != null) {
            this.rtcClient.setBackgroundReplaceColor(info, color);
        }
    }

    /**
     * 设置磨皮等级
     */
    public void setSmoothing(FeedInfo info, float level) {
        if (this.rtcClient != null) {
            this.rtcClient.setSmoothing(info, level);
        }
    }

    /**
     * 设置自定义视频流虚拟背景图像
     */
    public void setLocalBackgroundImage(PublishVideoSource source, Bitmap bitmap) {
        if (this.rtcClient != null) {
            this.rtcClient.setLocalBackgroundImage(source, bitmap);
        }
    }

    /**
     * 设置自定义视频流虚拟背景颜色
     */
    public void setLocalBackgroundColor(PublishVideoSource source, int color) {
        if (this.rtcClient != null) {
            this.rtcClient.setLocalBackgroundColor(source, color);
        }
    }

    /**
     * 设置自定义视频流磨皮强度
     */
    public void setLocalSmoothing(PublishVideoSource source, float level) {
        if (this.rtcClient != null) {
            this.rtcClient.setLocalSmoothing(source, level);
        }
    }

    /**
     * 是否支持虚拟背景
     */
    public boolean isVirtualBackgroundSupported(FeedInfo info) {
        if (this.rtcClient != null) {
            return this.rtcClient.isVirtualBackgroundSupported(info);
        }
        return false;
    }

    /**
     * 设置 RTC 配置
     */
    public void setAlipayRtcOptions(AlipayRtcOptions option) {
        if (this.rtcClient != null) {
            // Without a client, both the options and the biz names are ignored; with a client, a
            // non-null option also replaces the names used for config lookups.
            this.rtcClient.setAlipayRtcOptions(option);
            if (null != option) {
                this.currentBizName = option.bizName;
                this.currentSubBiz = option.subBiz;
            }
        }
    }

    /**
     * 改变聚焦模式
     */
    public void changeFocusMode(String mode) {
        if (this.rtcClient != null) {
            this.rtcClient.changeFocusMode(mode);
        }
    }

    /**
     * 设置 ICE 传输类型
     */
    public void setIceTransportsType(PeerConnection.IceTransportsType iceTransportsType) {
        if (this.rtcClient != null) {
            // Sets the client's public field directly; a client created later by initRtcClient
            // does not receive this value.
            this.rtcClient.iceTransportsType = iceTransportsType;
        }
    }

    /**
     * 设置 SDK 对远端用户事件额外的监听器
     */
    public void setRemoteUserEventListener(RemoteUserEventListener listener) {
        Log.I(TAG, "setRemoteUserEventListener");
        // Stored before forwarding so that a client created later by initRtcClient gets it too.
        this.remoteUserEventListener = listener;
        if (this.rtcClient != null) {
            this.rtcClient.setRemoteUserEventListener(listener);
        }
    }

    public void setAudioListener(AudioListener listener) {
        // The previous listener is removed first, so its onRemove fires before the new one is
        // registered under the same name.
        removeAlipayRtcEngineAudioListener();
        // 保证同一时间只注册一个 AudioListener
        ListenerManager.registListenerByName(AudioListener.class.getName(), listener);
    }

    /**
     * 移除已注册的 audioListener，并通知其被移除
     */
    public void removeAlipayRtcEngineAudioListener() {
        AudioListener audioListener = (AudioListener) ListenerManager.getListenerByName(AudioListener.class.getName());
        // An exception from onRemove is caught and logged, so the unregister below still happens.
        try {
            if (audioListener != null) {
                audioListener.onRemove();
            }
        } catch (Exception e) {
            Log.E(TAG, "audioListener.onRemove:" + e.getMessage());
            e.printStackTrace();
        }
        ListenerManager.unregistListenerByName(AudioListener.class.getName());
    }

    /**
     * 设置发布视频流的降级偏好
     *
     * @param degradationPreference DegradationPreference 中的值之一
     */
    public void setPublishVideoDegradationPreference(PublishVideoSource source, int degradationPreference) {
        // The value is cached whether or not a client exists. onPublishEvent applies it again
        // after each successful publish, so it also survives a client being replaced.
        degradationPreferenceMap.put(source, degradationPreference);
        if (this.rtcClient != null) {
            this.rtcClient.setPublishVideoDegradationPreference(source, degradationPreference);
        }
    }

    /**
     * 获取发布视频流的降级偏好
     *
     * @return 降级偏好，DegradationPreference 中的值之一
     */
    public int getPublishVideoDegradationPreference(PublishVideoSource source) {
        // Example: if the client reports UNDEFINED, or there is no client, and the cache holds a
        // value for this source, the cached value is returned. If the client reports any other
        // value, that value wins. If there is neither, the result is UNDEFINED.
        int ret = RtpParameters.DegradationPreference.UNDEFINED.value;
        Integer cacheV = degradationPreferenceMap.get(source);
        if (this.rtcClient != null) {
            ret = this.rtcClient.getPublishVideoDegradationPreference(source);
        }
        if (ret == RtpParameters.DegradationPreference.UNDEFINED.value && null != cacheV) {
            ret = cacheV;
        }
        Log.D(TAG, "getPVideoDegradationPreference:ret=" + ret + " cache=" + cacheV);
        return ret;
    }

    // 初始化日志
    private void initLogger() {
        // The report manager starts with a null reporter until setReportInterface supplies one,
        // and all Log calls go through AlipayLog from here on.
        reportManager = new ReportManager();
        Log.setLogger(new AlipayLog());
        reportManager.setReporter(null);
        Log.I(TAG, "initLogger, inAlipay =false, inDragonfly = false, inMpaas = true");

    }

    // 更新配置信息
    private void initConfig() {
        Log.I(TAG, "initConfig, inAlipay = false");
        // Only keeps a handle to the ConfigManager singleton; clean() later calls
        // configManager.clean() on it.
        configManager = ConfigManager.getInstance();
    }

    // 初始化监视器
    private void initMonitor() {
        Log.I(TAG, "initMonitor");
        // Called from onRoomInfo and onEnterRoom. The work is posted to the main looper, so the
        // monitors are not ready when this returns, and nothing is built if ContextUtility has no
        // context.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "initMonitor inner");
                if (null != ContextUtility.getContext()) {

                    // The route is taken from isEnableSpeaker as it stands when this task runs,
                    // which may be after the caller changed it.
                    audioManager = AppRTCAudioManager.create(ContextUtility.getContext());
                    Log.D(TAG, "Initializing the audio manager...");
                    // 是否扬声器播放
                    audioManager.setExpectedAudioDevice(isEnableSpeaker ?
                            AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
                    // From here on, device changes reach audioManagerEvents, which reports the new
                    // device's ordinal as the playout mode.
                    audioManager.start(audioManagerEvents);

                    // 中断处理类初始化
                    interruptMonitor = new InterruptMonitor();
                    // Ordinary field initializers have already run by the time this posted task
                    // executes, so interruptListener and netChangeListener are non-null even
                    // though they are declared further down.
                    interruptMonitor.setListener(interruptListener);
                    interruptMonitor.startMonitor();
                    // 网络状态处理类初始化
                    netMonitor = new NetMonitor(ContextUtility.getContext(), netChangeListener);
                    // Network changes now flow into netChangeListener, which forwards the adapted
                    // type and reports a remapped code.
                    netMonitor.startMonitor();
                    if (CpuMonitor.isSupported()) {
                        cpuMonitor = new CpuMonitor(ContextUtility.getContext());
                    }

                    // Taking mutexObject keeps this from interleaving with initRtcClient. A client
                    // that exists now gets the new monitors through updateMonitor, and one created
                    // afterwards reads the fields in its constructor and setCpuMonitor.
                    synchronized (mutexObject) {
                        if (null != rtcClient) {
                            rtcClient.updateMonitor(audioManager, cpuMonitor);
                        }
                    }

                }
            }
        });
    }

    // 释放监视器
    private void releaseMonitor() {
        Log.I(TAG, "releaseMonitor");
        // Posted tasks on the main looper run in order, so a release posted after an initMonitor
        // runs after it and undoes what it built.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "releaseMonitor inner");

                if (null != audioManager) {
                    audioManager.stop();
                    audioManager = null;
                }

                if (null != interruptMonitor) {
                    interruptMonitor.stopMonitor();
                    interruptMonitor = null;
                }

                if (null != netMonitor) {
                    netMonitor.stopMonitor();
                    netMonitor = null;
                }
            }
        });
    }

    /**
     * 扬声器处理事件
     */
    private AppRTCAudioManager.AudioManagerEvents audioManagerEvents =
        new AppRTCAudioManager.AudioManagerEvents() {
        // Remembers the chosen device and, if a caller listener exists, forwards and reports the
        // device's enum ordinal as the mode. Reordering the AudioDevice constants therefore
        // changes the values sent.
        @Override
        public void onAudioDeviceChanged(
                AppRTCAudioManager.AudioDevice selectedAudioDevice,
                Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            Log.I(TAG, "onAudioDeviceChanged, selected = " + selectedAudioDevice);
            currentAudioDevice = selectedAudioDevice;
            if (null != eventListener) {
                int mode = selectedAudioDevice.ordinal();
                eventListener.onCurrentAudioPlayoutMode(mode);
                HashMap<String, String> params = new HashMap<>();
                params.put("mode", mode + "");
                rtcClient.reportEventToServer(ReportEventType.ON_CURRENT_AUDIO_PLAYOUT_MODE,
                        "onCurrentAudioPlayoutMode", params);
            }
        }
    };
    /**
     * Written only by onAudioDeviceChanged; holds the last device the audio manager selected.
     */
    private AppRTCAudioManager.AudioDevice currentAudioDevice;
    /**
     * On a call starting (code 0), the error goes through clientEventListener.onError so it is
     * reported and forwarded like any client error, and then everything is unsubscribed and
     * unpublished. On a call ending (code 1), the event is reported and passed on as a common
     * event.
     */
    private InterruptMonitor.APInterruptListener interruptListener = new InterruptMonitor.APInterruptListener() {
        @Override
        public void onInterrupt(int code) {
            Log.I(TAG, "onInterrupt, type = " + code);
            if (code == 0) { // 来电
                clientEventListener.onError(ErrorCode.ERROR_PHONE_CALL_ON
                        , "phone call", null);
                if (rtcClient != null) {
                    Log.I(TAG, "unsubscribeAll and unpublishAll");
                    rtcClient.unsubscribeAll();
                    rtcClient.unpublishAll();
                }
            } else if (code == 1) { // 通话结束
                if (rtcClient != null) {
                    rtcClient.reportEventToServer(ReportEventType.ON_PHONE_CALL_OFF, "PHONE_CALL_OFF");
                }
                eventListener.onCommonEvent(103, "phone call", null);
            }

        }
    };
    /**
     * Does nothing unless a caller listener is set. The adapted type goes to the caller unchanged,
     * and a remapped code is reported only when a client exists.
     */
    private NetMonitor.APNetChangeListener netChangeListener = new NetMonitor.APNetChangeListener() {
        @Override
        public void onNetWorkChanged(int type) {
            Log.I(TAG, "onNetWorkChanged, networkMode = " + type);
            if (null != eventListener) {
                int networkType = AppCommonUtility.adapteNetwork(type);
                eventListener.onCurrentNetworkType(networkType);
                if (rtcClient != null) {
                    // 转换为上报使用的网络类型编码
                    int rtcNetworkType = 0;
                    // Example: an adapted type of 1 is reported as "2", a type of 2 as "1", and
                    // any other value as "0".
                    switch (networkType) {
                        case 1:
                            rtcNetworkType = 2;
                            break;
                        case 2:
                            rtcNetworkType = 1;
                            break;
                        default:
                            break;

                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("networkType", rtcNetworkType + "");
                    rtcClient.reportEventToServer(ReportEventType.ON_NETWORK_CHANGED, "Network_Changed", params);
                }
            }
        }
    };
    /**
     * Acts only while a client exists and isInRoom is true, using the background config for the
     * current biz names. Leaving may mute the camera and/or mic; returning restores what the
     * caller last chose.
     */
    private UserLeaveHintMonitor.APUserLeaveHintListener userLeaveHintListener = new UserLeaveHintMonitor.APUserLeaveHintListener() {
        @Override
        public void onUserLeaveOrReturn(int code) {
            Log.I(TAG, "onUserLeaveOrReturn, " + code + ", isInRoom = " + isInRoom);
            if (null != rtcClient && isInRoom) {
                ConfigManager.BackgroundConfig backgroundConfig = configManager.getConfig(currentBizName, currentSubBiz);
                if (code == 0) { // 用户离开
                    if (null != rtcClient) {
                        rtcClient.reportEventToServer(ReportEventType.ON_ACTIVITY_PAUSE, "ACTIVITY_PAUSE");
                        if (backgroundConfig.stopCameraSendInBackground) {
                            // Mutes through the client directly rather than through
                            // muteLocalVideo, so publishVideoStatus keeps the caller's own choice
                            // for the restore.
                            rtcClient.muteLocalVideo(new LocalVideoInfo(), true);
                        }
                        if (backgroundConfig.stopAudioSendInBackground) {
                            rtcClient.muteLocalAudio(new LocalAudioInfo(), true);
                        }
                    }
                } else if (code == 1) { // 用户回到前台
                    if (null != rtcClient) {
                        rtcClient.reportEventToServer(ReportEventType.ON_ACTIVITY_RESUME, "ACTIVITY_RESUME");
                    }
                    if (backgroundConfig.stopCameraSendInBackground) {
                        boolean recoverStatus = true;
                        // Example: if the caller muted the camera before leaving, the stored value
                        // is false and the camera stays muted; if the camera was never recorded,
                        // recoverStatus stays true and it is unmuted.
                        Iterator publishVideoStatusItr = publishVideoStatus.entrySet().iterator();
                        while (publishVideoStatusItr.hasNext()) {
                            Map.Entry entry = (Map.Entry) publishVideoStatusItr.next();
                            PublishVideoSource key = (PublishVideoSource) entry.getKey();
                            if (key != PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                                continue;
                            }
                            Boolean val = (Boolean) entry.getValue();
                            recoverStatus = val;
                            break;
                        }
                        if (rtcClient != null) {
                            rtcClient.muteLocalVideo(new LocalVideoInfo(), !recoverStatus);
                        }
                    }
                    if (backgroundConfig.stopAudioSendInBackground) {
                        boolean recoverStatus = true;
                        // Same restore rule for the mic. With no AUDIO_SOURCE_MIC entry the mic is
                        // unmuted; with a stored false it stays muted.
                        Iterator publishAudioStatusItr = publishAudioStatus.entrySet().iterator();
                        while (publishAudioStatusItr.hasNext()) {
                            Map.Entry entry = (Map.Entry) publishAudioStatusItr.next();
                            PublishAudioSource key = (PublishAudioSource) entry.getKey();
                            if (key != PublishAudioSource.AUDIO_SOURCE_MIC) {
                                continue;
                            }
                            Boolean val = (Boolean) entry.getValue();
                            recoverStatus = val;
                            break;
                        }
                        if (rtcClient != null) {
                            rtcClient.muteLocalAudio(new LocalAudioInfo(), !recoverStatus);
                        }
                    }
                }
            }

        }
    };
    /**
     * Code 1 resumes and code 0 pauses the floating window; any other code, or no floating
     * manager, does nothing.
     */
    private UserLeaveHintMonitor.APUserLeaveHintListener userLeaveHintFloatingManagerListener = new UserLeaveHintMonitor.APUserLeaveHintListener() {
        @Override
        public void onUserLeaveOrReturn(int code) {
            String methodTag = "onUserLeaveOrReturn";
            Log.I("APMFloatingManager", methodTag);
            if (null == floatingManager) {
                return;
            }
            if (code == 1) {
                floatingManager.onAppResume();
            } else if (code == 0) {
                floatingManager.onAppPause();
            }
        }
    };
    // Handles RtcClient callbacks.
    private AlipayRtcClientEventListener clientEventListener = new AlipayRtcClientEventListener() {
        // Every client callback arrives here. onError first reports the error by code, but only
        // when a client exists; the two codes listed without a report are not sent. It then
        // forwards to the caller and, for create or join failures, closes the floating window.
        @Override
        public void onError(int code, String msg, Bundle extras) {
            Log.I(TAG, "onError");
            if (null != rtcClient) {
                switch (code) {
                    case ErrorCode.ERROR_CAMERA_PERMISSION:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_CAMERA_PERMISSION, "ERROR_CAMERA_PERMISSION:" + msg);
                        break;
                    case ErrorCode.ERROR_MIC_PERMISSION:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_MIC_PERMISSION, "ERROR_MIC_PERMISSION:" + msg);
                        break;
                    case ErrorCode.ERROR_READ_PHONE_STATE_PERMISSION:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_READ_PHONE_STATE_PERMISSION, "ERROR_READ_PHONE_STATE_PERMISSION:" + msg);
                        break;
                    case ErrorCode.ERROR_OPEN_CAMERA:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_OPEN_CAMERA, "ERROR_OPEN_CAMERA:" + msg);
                        break;
                    case ErrorCode.ERROR_OPEN_TRACK:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_OPEN_TRACK, "ERROR_OPEN_TRACK:" + msg);
                        break;
                    case ErrorCode.ERROR_OPEN_MIC:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_OPEN_MIC, "ERROR_OPEN_MIC:" + msg);
                        break;
                    case ErrorCode.ERROR_PHONE_CALL_ON:
                        rtcClient.reportEventToServer(ReportEventType.ON_PHONE_CALL_ON, "PHONE_CALL_ON");
                        break;
                    case ErrorCode.ROOM_SERVER_INVALID:
                    case ErrorCode.ERROR_NETWORK:
                        // 这两类错误不上报
                        break;
                    default:
                        rtcClient.reportEventToServer(ReportEventType.ON_ERROR_DEFAULT, "ON_ERROR_DEFAULT:" + code + ":" + msg);

                }
            }
            if (null != eventListener) {
                eventListener.onError(code, msg, extras);
            }
            if (null != floatingManager) {
                // A failed create or join closes the floating window that was opened for it.
                if (code == ErrorCode.ERROR_CREATE_ROOM ||
                        code == ErrorCode.ERROR_JOIN_ROOM) {
                    floatingManager.leaveRoom();
                }
            }

        }

        @Override
        public void onCommonEvent(int code, String msg, Bundle extras) {
            Log.I(TAG, "onCommonEvent");
            if (null != eventListener) {
                eventListener.onCommonEvent(code, msg, extras);
            }
        }

        @Override
        public void onRoomInfo(RoomInfo roomInfo) {
            // A non-null room info both marks the room as entered and starts the monitors, the
            // same as a zero result in onEnterRoom.
            Log.I(TAG, "onRoomInfo");
            if (null != eventListener) {
                eventListener.onRoomInfo(roomInfo);
            }
            if (null != roomInfo) { // 房间已经连接，需要准备音视频渲染
                isInRoom = true;
                initMonitor();
            }
        }

        @Override
        public void onEnterRoom(int result) {
            Log.I(TAG, "onEnterRoom");
            if (null != eventListener) {
                eventListener.onEnterRoom(result);
            }
            // Only a result of 0 is treated as entering the room; any other value is only
            // forwarded.
            if (result == 0) {
                isInRoom = true;
                initMonitor();
            }
        }

        @Override
        public void onLeaveRoom(int result) {
            // 恢复扬声器默认值
            isEnableSpeaker = true;
            // Releases the monitors but leaves isInRoom unchanged; leaveRoom is what clears it.
            Log.I(TAG, "onLeaveRoom");
            if (null != eventListener) {
                eventListener.onLeaveRoom(result);
            }

            releaseMonitor();

        }

        @Override
        public void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.I(TAG, "onInviteReply");
            if (null != eventListener) {
                eventListener.onInviteReply(replyOfInviteInfo);
            }
        }

        @Override
        public void onRecordInfo(String recordId) {
            Log.I(TAG, "onRecordInfo");
            if (null != eventListener) {
                eventListener.onRecordInfo(recordId);
            }
        }

        @Override
        public void onRecordFinished(String recordId) {
            Log.I(TAG, "onRecordFinished");
            if (null != eventListener) {
                eventListener.onRecordFinished(recordId);
            }
        }

        @Override
        public void onCameraPreviewInfo(ARTVCView cameraView) {
            Log.I(TAG, "onCameraPreviewInfo");
            if (null != eventListener) {
                eventListener.onCameraPreviewInfo(cameraView);
            }
        }

        @Override
        public void onCameraPreviewFirstFrame() {
            Log.I(TAG, "onCameraPreviewFirstFrame");
            if (null != eventListener) {
                eventListener.onCameraPreviewFirstFrame();
            }
        }

        @Override
        public void onCameraPreviewStop() {
            Log.I(TAG, "onCameraPreviewStop");
            if (null != eventListener) {
                eventListener.onCameraPreviewStop();
            }
        }

        @Override
        public void onPublishEvent(PublishConfig publishConfig, PublishEventCode publishEventCode, String extraInfo, FeedInfo feedInfo) {
            Log.I(TAG, "onPublishEvent");
            if (publishEventCode == PublishEventCode.PUBLISH_SUCCESS) {
                // On success, the cached preference for the published source is applied again
                // through the public setter, which also updates the cache and the client.
                // publishConfig must be non-null here.
                Integer degradation = degradationPreferenceMap.get(publishConfig.videoSource);
                Log.I(TAG, "auto set pub videoDegradationPreference:" + degradation);
                if (null != degradation) {
                    // Maps the cached int to its DegradationPreference name for the log, falling
                    // back to "null" when no name matches.
                    Log.W("debug", "设置模式：" + (degradation == RtpParameters.DegradationPreference.UNDEFINED.value ? RtpParameters.DegradationPreference.UNDEFINED.name :
                            (degradation == RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value ? RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.name :
                                    (degradation == RtpParameters.DegradationPreference.BALANCED.value ? RtpParameters.DegradationPreference.BALANCED.name :
                                            (degradation == RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value ? RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.name : "null")))));
                    setPublishVideoDegradationPreference(publishConfig.videoSource, degradation);
                }

            }
            // A negative event code or a disconnect is reported as a default error, with the code
            // and extra info joined by colons.
            if (publishEventCode.getVal() < 0 || publishEventCode == PublishEventCode.PUBLISH_DISCONNECT) {
                if (rtcClient != null) {
                    rtcClient.reportEventToServer(ReportEventType.ON_ERROR_DEFAULT, "ON_ERROR_DEFAULT:" + publishEventCode.getVal() + ":" + extraInfo);
                }
            }
            if (null != eventListener) {
                eventListener.onPublishEvent(publishConfig, publishEventCode, extraInfo, feedInfo);
            }
        }

        @Override
        public void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode publishEventCode, String extraInfo) {
            Log.I(TAG, "onUnpublishEvent");
            if (null != eventListener) {
                eventListener.onUnpublishEvent(unpublishConfig, publishEventCode, extraInfo);
            }
        }

        @Override
        public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode eventCode, String eventDetail, ARTVCView view) {
            Log.D(TAG, "onSubscribeEvent, feedInfo " + feedInfo + ", eventCode = " + eventCode + ", eventDetail = " + eventDetail
                    + ", view = " + view);
            // Same rule as for publishing: negative codes and a disconnect are reported, and
            // everything is forwarded.
            if (eventCode.getVal() < 0 || eventCode == SubscribeEventCode.SUBSCRIBE_DISCONNECT) {
                if (rtcClient != null) {
                    rtcClient.reportEventToServer(ReportEventType.ON_ERROR_DEFAULT, "ON_ERROR_DEFAULT:" + eventCode.getVal() + ":" + eventDetail);
                }

            }
            if (null != eventListener) {
                eventListener.onSubscribeEvent(feedInfo, eventCode, eventDetail, view);
            }
        }

        @Override
        public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode eventCode, String eventDetail) {
            Log.I(TAG, "onUnsubscribeEvent");
            if (null != eventListener) {
                eventListener.onUnsubscribeEvent(feedInfo, eventCode, eventDetail);
            }
        }

        @Override
        public void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> finishSuccessNotifys) {
            Log.I(TAG, "onUnsubscribeWithHandlerEvent");
            if (null != eventListener) {
                eventListener.onUnsubscribeWithHandlerEvent(finishSuccessNotifys);
            }
        }

        @Override
        public void onParticipantsEnter(List<ParticipantInfo> list) {
            Log.I(TAG, "onParticipantsEnter");
            if (null != eventListener) {
                eventListener.onParticipantsEnter(list);
            }
        }

        @Override
        public void onParticipantsLeave(List<ParticipantLeaveInfo> list) {
            Log.I(TAG, "onParticipantsLeave");
            if (null != eventListener) {
                eventListener.onParticipantsLeave(list);
            }
        }

        @Override
        public void onPublishNotify(FeedInfo feedInfo) {
            Log.I(TAG, "onPublishNotify");
            if (null != eventListener) {
                eventListener.onPublishNotify(feedInfo);
            }
        }

        @Override
        public void onUnpublishNotify(FeedInfo feedInfo) {
            Log.I(TAG, "onUnpublishNotify");
            if (null != eventListener) {
                eventListener.onUnpublishNotify(feedInfo);
            }
        }

        @Override
        public void onSubscribeNotify(FeedInfo feedInfo, String roomId) {
            Log.I(TAG, "onSubscribeNotify");
            if (null != eventListener) {
                eventListener.onSubscribeNotify(feedInfo, roomId);
            }
        }

        @Override
        public void onUnsubscribeNotify(FeedInfo feedInfo, String roomId) {
            Log.I(TAG, "onUnsubscribeNotify");
            if (null != eventListener) {
                eventListener.onUnsubscribeNotify(feedInfo, roomId);
            }
        }

        @Override
        public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view) {
            Log.I(TAG, "onRemoteViewFirstFrame");
            if (null != eventListener) {
                eventListener.onRemoteViewFirstFrame(feedInfo, view);
            }
        }

        @Override
        public void onRemoteViewStop(FeedInfo feedInfo, ARTVCView view) {
            Log.I(TAG, "onRemoteViewStop");
            if (null != eventListener) {
                eventListener.onRemoteViewStop(feedInfo, view);
            }
        }

        @Override
        public void onBandwidthImportanceChangeNotify(boolean isImportance, double bandWidth, FeedInfo feedInfo) {
            Log.I(TAG, "onBandwidthImportanceChangeNotify");
            if (null != eventListener) {
                if (rtcClient != null) {
                    // A null feedInfo is reported with feed id "null". Nothing is reported or
                    // forwarded when the caller listener is missing.
                    String id = feedInfo == null ? "null" : feedInfo.feedId;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("feedId", "" + id);
                    params.put("bandWidth", "" + (bandWidth));
                    // isImportance true reports the start of a low-bandwidth period and false
                    // reports its end.
                    if (isImportance) {
                        rtcClient.reportEventToServer(ReportEventType.ON_LOW_BAND_BEGIN, "LowBand_Begin", params);
                    } else {
                        rtcClient.reportEventToServer(ReportEventType.ON_LOW_BAND_END, "LowBand_End", params);
                    }
                }

                eventListener.onBandwidthImportanceChangeNotify(isImportance, bandWidth, feedInfo);
            }
        }

        @Override
        public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
            Log.I(TAG, "onSnapShotComplete");
            if (null != eventListener) {
                eventListener.onSnapShotComplete(bitmap, feedInfo);
            }
        }

        @Override
        public void onStatisticDebugInfo(StatisticInfoForDebug rtcStatisticDebugInfo, FeedInfo feedInfo) {
            Log.I(TAG, "onStatisticDebugInfo");
            if (null != eventListener) {
                eventListener.onStatisticDebugInfo(rtcStatisticDebugInfo, feedInfo);
            }
        }

        @Override
        public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo) {
            Log.I(TAG, "onRealTimeStatisticInfo");
            if (null != eventListener) {
                eventListener.onRealTimeStatisticInfo(realTimeStatisticReport, feedInfo);
            }
        }

        @Override
        public void onRoomCode(String roomCode) {
            Log.I(TAG, "onRoomCode");
            if (null != eventListener) {
                eventListener.onRoomCode(roomCode);
            }
        }

        @Override
        public void onCurrentOnlineUsers(List<String> list) {
            Log.I(TAG, "onCurrentOnlineUsers");
            if (null != eventListener) {
                eventListener.onCurrentOnlineUsers(list);
            }
        }

        @Override
        public void onInviteNotify(InviteInfo inviteInfo) {
            Log.I(TAG, "onInviteNotify");
            if (null != eventListener) {
                eventListener.onInviteNotify(inviteInfo);
            }
        }

        @Override
        public void onReplyOfInviteNotiry(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.I(TAG, "onReplyOfInviteNotify");
            if (null != eventListener) {
                eventListener.onReplyOfInviteNotiry(replyOfInviteInfo);
            }
        }

        @Override
        public void onMsgReceive(Msg4Receive msg) {
            Log.I(TAG, "onMsgReceive");
            if (null != eventListener) {
                eventListener.onMsgReceive(msg);
            }
        }

        @Override
        public void onMsgSend(int eventCode, String message, long sendTs) {
            Log.I(TAG, "onMsgSend");
            if (null != eventListener) {
                eventListener.onMsgSend(eventCode, message, sendTs);
            }
        }

        @Override
        public void onInviteResponse(String id, int errorCode, String errorMsg) {
            Log.I(TAG, "onInviteResponse");
            if (null != eventListener) {
                eventListener.onInviteResponse(id, errorCode, errorMsg);
            }
        }

        @Override
        public void onReplyResponse(String id, int errorCode, String errorMsg) {
            Log.I(TAG, "onReplyResponse");
            if (null != eventListener) {
                eventListener.onReplyResponse(id, errorCode, errorMsg);
            }
        }

        @Override
        public void onCustomPublishPreviewInfo(PublishVideoSource source, ARTVCView cameraView) {
            Log.I(TAG, "onCustomPublishPreviewInfo");
            if (null != eventListener) {
                eventListener.onCustomPublishPreviewInfo(source, cameraView);
            }
        }

        @Override
        public void onCustomPublishPreviewFirstFrame(PublishVideoSource source) {
            Log.I(TAG, "onCustomPublishPreviewInfo");
            if (null != eventListener) {
                eventListener.onCustomPublishPreviewFirstFrame(source);
            }
        }

        @Override
        public void onCustomPublishPreviewStop(PublishVideoSource source) {
            Log.I(TAG, "onCustomPublishPreviewInfo");
            if (null != eventListener) {
                eventListener.onCustomPublishPreviewStop(source);
            }
        }


    };
    /**
     * The only extended callback is a video size change, passed on when setEventExtendListener has
     * supplied a listener.
     */
    private AlipayRtcClientEventExtendListener artvcEventExtendListener = new AlipayRtcClientEventExtendListener() {

        @Override
        public void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo) {
            Log.I(TAG, "onVideoSizeChangedTo");
            if (null != eventExtendListener) {
                eventExtendListener.onVideoSizeChangedTo(width, height, view, feedInfo);
            }
        }
    };
    /**
     * Set once in the constructor; every forwarder checks it for null before use.
     */
    private ARTVCEventListener eventListener;
    private ARTVCEventExtendListener eventExtendListener;

    /**
     * The three updateMediaStatus overloads, initFloatingManager and floatManagerLeaveRoom all
     * synchronize on this object. Any Throwable from the map write is caught and logged, so a mute
     * call never fails because of this step.
     */
    private synchronized void updateMediaStatus(PublishVideoSource type, boolean status) {
        Log.I(TAG, "updateMediaStatus, videoSource = " + type + ", status = " + status);
        try {
            publishVideoStatus.put(type, status);
        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }

    }

    private synchronized void updateMediaStatus(PublishAudioSource type, boolean status) {
        Log.I(TAG, "updateMediaStatus, audioSource = " + type + ", status = " + status);
        try {
            publishAudioStatus.put(type, status);
        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }

    }

    /**
     * Writes to the video or audio subscription map by feed id, chosen by isVideo; a repeated feed
     * id overwrites the earlier value.
     */
    private synchronized void updateMediaStatus(String feedId, boolean isVideo, boolean status) {
        Log.I(TAG, "updateMediaStatus, feedId = " + feedId + ", isVideo = " + isVideo + ", status = " + status);
        try {
            if (isVideo) {
                subscribeVideoStatus.put(feedId, status);
            } else {
                subscribeAudioStatus.put(feedId, status);
            }

        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }

    }

    private void initFloatingManager() {
        synchronized (this) {
            String methodTag = "initFloatingWindowManager.";
            Log.I(TAG, methodTag);
            // Reads the floating window flag for the current biz names. A manager is built only
            // when none exists yet and FloatingManager.isOpen accepts the flag, so repeated calls
            // reuse the first one.
            boolean floatingWindow = ConfigManager.getInstance().getFloatingWindowConfig()
                    .getParams(currentBizName, currentSubBiz).floatingWindow;
            if (null == floatingManager
                    && FloatingManager.isOpen(floatingWindow)) {
                Log.I(TAG, "init floating window");
                floatingManager = new FloatingManager(ContextUtility.getContext(), false);
            } else {
                Log.I(TAG, "FloatingManager do not init");
            }
        }
    }

    private synchronized void floatManagerLeaveRoom() {
        // Shares the lock on this with initFloatingManager, so closing and creating the floating
        // manager do not overlap.
        if (floatingManager != null) {
            floatingManager.leaveRoom();
        }
    }

    private void initRtcClient() {
        Log.I(TAG, "initRtcClient");
        // Always builds a new client and replaces any existing one, so callers check for null
        // first. It wires both listeners and passes the current sender, audio manager, CPU
        // monitor, report manager and remote user listener, any of which may still be null.
        synchronized (mutexObject) {
            rtcClient = new AlipayRtcClient(signalSender, audioManager);
            rtcClient.setEventListener(clientEventListener);
            rtcClient.setEventExtendListener(artvcEventExtendListener);
            rtcClient.setCpuMonitor(cpuMonitor);
            rtcClient.setReportManager(reportManager);
            rtcClient.setRemoteUserEventListener(remoteUserEventListener);
        }
    }
}
