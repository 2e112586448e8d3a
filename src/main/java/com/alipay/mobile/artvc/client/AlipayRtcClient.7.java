package com.alipay.mobile.artvc.client;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import com.alipay.mobile.artvc.config.BBRBweImport;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.ICEExperiment;
import com.alipay.mobile.artvc.config.JitterOptimization;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class AlipayRtcClient {
    /**
     * Guarded by synchronizing on the list itself; every lookup holds that lock while iterating.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    /**
     * Guarded by its own lock. It holds at most one entry per uid, because addParticipantInfo
     * replaces any entry with the same uid.
     */
    private final List<ParticipantInfo> currentRoomParticipants = new ArrayList<>();

    private HandlerWrapper handler = null;
    private SignalSender signalSender = null;

    private String uid;
    private boolean isCreateOrJoin = false;

    private PeerConnectionFactory factory = null;


    private AlipayRtcClientEventListener eventListener = null;

    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;
    private RoomParameters roomParameters = new RoomParameters();
    private ARTVCViewHandler artvcViewHandler = null;

    private boolean isFactoryError = false;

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

    // 上报相关参数
    private RoomReportInfo roomReportInfo = null;

    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();



    /**
     * Read when each PeerConnectionHandler is created, so changing it affects only handlers
     * created afterwards. The default ALL allows every candidate type.
     */
    public PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;


    /**
     * init default parameters
     */
    private void initPeerconnectionParams() {
        Log.I("AlipayRtcClient", "initPeerconnectionParams");
        // init params
        publishParams = initPCParameters(true, false, true, false);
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
        // needAudioProcessing always returns true, so this is always false.
        final boolean noAudioProcessing = !needAudioProcessing();
        final int videoFps = 30;
        final int audioStartBitrate = 32;
        final String audioCodec = "opus";
        final boolean saveInputAudioToFile = false;
        final boolean aecDump = false;

        // The codec is passed as a literal, so the videoCodec field only affects the encoder
        // profile choice in createPeerConnectionFactory. Width and height appear twice as
        // 1280x720, at 30 fps.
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


    private boolean needAudioProcessing() {
        Log.I("AlipayRtcClient", "needAudioProcessing");
        return true;
    }


    /**
     * Returns the first subscriber entry whose feedInfo.feedId equals feedId. Returns null for a
     * null id or when no entry matches. Entries with null parts are skipped.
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
     * Returns the first subscriber entry with this streamId, or null for a null id or no match.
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
                        if(info.userType == 0) {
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
                        if(info.userType == 0) {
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
     * The feed is added only to the first participant with the same uid. If none matches, or
     * feedInfo.uid is null, it is dropped. Duplicates are not checked.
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
     * Only the first participant with a matching uid is touched. An unknown uid is ignored.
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
     * A participant with a null uid is ignored entirely.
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
                        // Breaking right after remove() ends the for-each before its iterator
                        // advances, so the removal cannot throw ConcurrentModificationException.
                        // The new entry is then appended, so a participant with a known uid is
                        // replaced and moves to the end of the list.
                        currentRoomParticipants.remove(info);
                        break;
                    }
                }
                currentRoomParticipants.add(participantInfo);
            }
        }
    }

    private void removeParticipantInfo(String uid) {
        Log.I("AlipayRtcClient", "removeParticipantInfo, " + uid);
        if(uid != null) {
            synchronized (currentRoomParticipants) {
                for(ParticipantInfo info: currentRoomParticipants) {
                    if(info == null) {
                        continue;
                    }
                    if(uid.equals(info.uid)) {
                        // The break right after remove() keeps the for-each from advancing over
                        // the changed list; only the first entry with this uid is removed.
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
        Log.I("AlipayRtcClient", "startCameraPreviewInner");
        return startCustomPublish(PublishVideoSource.VIDEO_SOURCE_CAMERA);
    }

    private StreamHandlerInfo startOnlyAudioPublish() {
        Log.I("AlipayRtcClient", "startOnlyAudioPublish");

        // 判断权限
        if(!AppCommonUtility.hasPermission("android.permission.RECORD_AUDIO")) {
            Log.D("AlipayRtcClient", "startOnlyAudioPublish, request permission");
            // From API 23 on, permission is requested at runtime with request code 1025 and no
            // stream is created. The caller gets null and must start again once the permission is
            // granted. Below 23 the missing permission is reported as error -105.
            if (Build.VERSION.SDK_INT >= 23) {
                // 运行时申请权限
                requesetPermission(new String[]{"android.permission.RECORD_AUDIO"}, 1025);

            } else {
                notifyError(-105, "no mic permission");
            }

            return null;
        }

        StreamHandlerInfo handlerInfo = new StreamHandlerInfo();
        // Works on a copy so that turning video off here leaves the shared publishParams unchanged
        // for camera and custom publishes.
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
        // The id is the current time in milliseconds, so two publishes started in the same
        // millisecond get the same feedId. A null uid marks the stream as the local user's own.
        feedInfo.feedId = ""+System.currentTimeMillis(); // 为自己推流
        feedInfo.tag = ""+PublishVideoSource.VIDEO_SOURCE_NULL;

        handlerInfo.feedInfo = feedInfo;

        return handlerInfo;
    }

    private StreamHandlerInfo startCustomPublish(final PublishVideoSource videoSource) {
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
                    // The rendered flag is only updated inside the listener check.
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
            // The view returned by getVideoView must be an ARTVCViewImpl or this cast throws. A
            // null view leaves both renderer and capturer null.
            ARTVCViewImpl artvcView = (ARTVCViewImpl) view;
            viewRenderer = artvcView.getViewRenderer();
            tmpVideoCapturer = artvcView.getVideoCapturer();
        }

        // Unlike the audio-only path, publishParams is passed directly, not copied.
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

        // The listener receives the preview view before this method returns, even when the view is
        // null.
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
        Log.I("AlipayRtcClient", "createPeerConnectionFactory");

        // Reset on every attempt so reportError's " FE=" suffix reflects only the current factory.
        isFactoryError = false;

        Logging.Severity webrtcLevel = Logging.Severity.LS_INFO;

        boolean initializeSuc = PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(ContextUtility.getContext())
                .setFieldTrials(null)
                .setEnableInternalTracer(true)
                .setInjectableLogger(new Loggable(){
                    // Maps WebRTC severities onto the app log. LS_NONE goes to Log.P; anything
                    // below webrtcLevel (LS_INFO) never reaches this callback.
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
        // Tracing capture is started before this check, so it may already be running when
        // initialization fails. On failure the factory stays null and -1009 is reported.
        if(!initializeSuc) {
            notifyError(-1009, "PeerConnectionFactory initialize failed.");
            return;
        }

        AudioDeviceModule adm = createJavaAudioDevice();

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        if (loopback) {
            // A mask of 0 excludes no network adapter type from candidate gathering.
            options.networkIgnoreMask = 0;
        }
        Log.D("AlipayRtcClient", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        boolean isHighProfile = false;
        // Only the exact string "H264 High" selects the high profile. With the default "H264
        // Baseline" this stays false.
        if ("H264 High".equals(videoCodec)) {
            isHighProfile = true;
        }
        if (videoCodecHwAcceleration) {
            // Both hardware factories share the root EGL context, so artvcViewHandler must be set
            // before the factory is created. The true argument enables the Intel VP8 encoder.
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
        // The factory above was built with this module, so only the local handle is released here;
        // audio keeps running through the factory's own reference.
        adm.release();
    }

    private String getFieldTrials(){
        // Trials are joined with no separator, so every piece added must end in "/". Each
        // sub-config is registered with ConfigManager before its values are read.
        String fieldTrialStr = "";
        // ICE fieldTrialStr
        ICEExperiment iceExperiment = new ICEExperiment();
        ConfigManager.getInstance().registerSubConfig(iceExperiment);
        fieldTrialStr += iceExperiment.getFieldTrials();

        ConfigManager.getInstance().registerSubConfig(degradationPreferenceConfig);
        Log.I("AlipayRtcClient", "WebRTC-Preference-Experiment:" + degradationPreferenceConfig.toString());
        fieldTrialStr += degradationPreferenceConfig.getFieldTrials();

        if (videoFlexfecEnabled) {
            // FlexFEC needs two trials: one advertises it and one enables it.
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
            // Pacer audio blocking is turned off together with the nack trial, whose parameters
            // depend on bizName and subBiz.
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

    AudioDeviceModule createJavaAudioDevice() {

        // Enable/disable OpenSL ES playback.
        if (!useOpenSLES) {
            // useOpenSLES only produces this log; the Java module below is built either way.
            Log.W("AlipayRtcClient", "External OpenSLES ADM not implemented yet.");
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.E("AlipayRtcClient", "onWebRtcAudioRecordInitError: " + errorMessage);
                // Every record failure is reported to the listener as -1008, and 101 is recorded
                // as the last event for the room report.
                audioCaptureError(errorMessage);
                // roomReportInfo stays null until a room report exists, so the code is recorded
                // only while one is active.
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

            @Override
            public void onWebRtcAudioRecordUnexpectedMuteEvent(int durationSec) {
                Log.W("AlipayRtcClient", "onWebRtcAudioRecordUnexpectedMuteEvent second=" + durationSec);

                // Only a warning path: the event is reported to the server as 391 and to the
                // listener as common event 105, with the muted duration in seconds.
                reportEventToServer(391,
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
                // Every playout failure goes through reportError (-1015), and 102 is recorded as
                // the last event for the room report.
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
                .setUseHardwareAcousticEchoCanceler(disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    private void setInRoom(boolean inRoom) {
        isCreateOrJoin = inRoom;
        // The sender's flag is kept in step with the local one. signalSender must be set before
        // this is called.
        signalSender.setInRoom(isCreateOrJoin);
    }

    private boolean isInRoom() {
        return isCreateOrJoin;
    }

    private void reportError(String errorMessage) {
        Log.I("AlipayRtcClient", "reportError, " + errorMessage);
        if(!isFactoryError) {
            Log.E("AlipayRtcClient", "create peer connection factory error! msg = " + errorMessage);
        }

        if(eventListener != null) {
            // The message carries " FE=true" or " FE=false" so the listener can tell factory
            // failures from others.
            eventListener.onError(-1015, errorMessage + " FE=" + isFactoryError, null);
        }
    }

    private void audioCaptureError(String errorMessage) {
        Log.E("AlipayRtcClient", "audioCaptureError, " + errorMessage);
        if(eventListener != null) {
            eventListener.onError(-1008, errorMessage, null);
        }
    }

}
