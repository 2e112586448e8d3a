package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.os.Build;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import java.util.ArrayList;
import java.util.List;
import org.webrtc.RtpParameters;

/**
 * Client facade for one call session. It tracks published, subscribed and unsubscribing streams in
 * separate lists, and turns publish and subscribe calls into signalling requests and report
 * records.
 */
public class AlipayRtcClient {

    private PublishConfig currentPublishConfig;
    private PublishConfig screenSharedPublishConfig;
    private boolean autoSubscribe = true;
    private PublishConfig autoPublishConfig = new PublishConfig();                           //自动publish配置        
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();                     //自动subscribe配置
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<>();

    //可同时publish多个流，相机和屏幕共享位于其中
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    /**
     * Holds the camera handler while only previewing. It is null once a camera publish takes the
     * handler over.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;        //本地预览时使用

    /**
     * volatile, because the session id is read when requests are built and may be written from
     * another thread.
     */
    private volatile String currentSessionId;                    //音视频通话id
    private AlipayRtcClientEventListener eventListener = null;

    //回传信息
    private RoomReportInfo roomReportInfo = null;

    private boolean previewPermissionRequestSuspended = false;
    private boolean publishPermissionRequestSuspended = false;


    public void publish(PublishConfig config) {

        Log.I("AlipayRtcClient", "publish, " + config);

        // A null config is reported as PUBLISH_FAIL with the null config passed through.
        if (config == null) {
            if (eventListener != null) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config is null", null);
            }
            return;
        }
        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "publish:phone call on , onError and return");
            reportEventToServer(371, "PHONE_CALL_PUBLISH");

            if (eventListener != null) {
                eventListener.onError(-1014, "phone call", null);
            }
            return;
        }

        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_SCREEN) {
            //存储屏幕共享的请求，
            this.screenSharedPublishConfig = config;
            // The screen config is stored before the duplicate check, so it is overwritten even
            // when this call is rejected with -1011.
            if (isPublishConfigDuplicated(config)) {
                if (eventListener != null) {
                    eventListener.onError(-1011, "Screen Capture is running, please stop and retry!", null);//怎么区分本地发起的error和服务器的error？
                }
                return;
            }

            // Screen sharing does not call publishInner here. It continues through the
            // screen-capture permission fragment instead.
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

        // publishInner is public, so it repeats the phone-call guard (error -1014, report 371) for
        // callers that enter it directly.
        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "publishInner:phone call on , onError and return");
            reportEventToServer(371, "PHONE_CALL_PUBLISH");

            if (eventListener != null) {
                eventListener.onError(-1014, "phone call", null);
            }
            return;
        }

        if (checkPublishConfig(config) == false) {
            return;
        }
        // Stored before the permission checks, so it stays set even when this call returns early
        // to request a permission.
        currentPublishConfig = config;              //保存参数

        PeerConnectionHandler.AudioVideoFormat restoreFormat = new PeerConnectionHandler.AudioVideoFormat();
        restoreFormat.enableVideo = config.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL;
        VideoProfile videoProfileSetValue = config.videoProfile;
        VideoFormat videoFormat;
        if (videoProfileSetValue == VideoProfile.PROFILE_CUSTOM) {
            videoFormat = new VideoFormat(VideoProfile.PROFILE_CUSTOM);
            videoFormat.videoWidth = config.videoCustomWidth;
            videoFormat.videoHeight = config.videoCustomHeight;
            videoFormat.fps = config.videoCustomFps;
            // A custom max bitrate of -1 means "not set". The bitrate is then derived from the
            // custom width, height and fps.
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
        if (restoreFormat.enableAudio && !AppCommonUtility.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            Log.D("AlipayRtcClient", "publishInner, request audio permission");
            // Below Android M there is no runtime permission request, so the missing permission is
            // reported as an error instead (-105 for mic, -104 for camera).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requesetPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1025);
            } else {
                notifyError(-105, "no mic permission");
            }
            return;
        }

        if (restoreFormat.enableVideo) {
            if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
                Log.D("AlipayRtcClient", "publishInner, request camera permission");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.CAMERA}, 1025);
                } else {
                    notifyError(-104, "no camera permission");
                }
                return;
            }
        }

        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
        // Whether the entry is new is decided before the switch fills streamHandlerInfo in. Only
        // new entries are added to the publish list, and only at the very end, after the request
        // and the timeout have been set up.
        boolean isNewCreatedInfo = false;
        if (streamHandlerInfo == null) {
            isNewCreatedInfo = true;
        }

        switch (config.videoSource) {
            case VIDEO_SOURCE_CAMERA: {
                if (streamHandlerInfo == null) {
                    // A running camera preview is handed over to the publish and the preview slot
                    // is cleared. stopPreview then no longer releases this handler, and the
                    // handler's lifetime follows the publish entry from here on.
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
                streamHandlerInfo = startCustomPublish(config.videoSource);
                break;
            }
            case VIDEO_SOURCE_NULL: {
                streamHandlerInfo = startOnlyAudioPublish();
                break;
            }
            default:
                break;
        }
        streamHandlerInfo.handler.updateAudioVideoFormat(restoreFormat);    //更新音视频格式
        streamHandlerInfo.publishConfig = config;

        PublishReqInfo publishReqInfo = new PublishReqInfo();
        publishReqInfo.sessionId = currentSessionId;
        // The stream tag is the enum constant's name, for example "VIDEO_SOURCE_CAMERA".
        publishReqInfo.StreamTag = config.videoSource + "";
        publishReqInfo.fps = restoreFormat.videoFps;
        publishReqInfo.maxBitrate = restoreFormat.videoBitrate;
        publishReqInfo.resolution = restoreFormat.videoWidth + "x" + restoreFormat.videoHeight;
        publishReqInfo.audioEnable = restoreFormat.enableAudio;
        publishReqInfo.videoEnable = restoreFormat.enableVideo;
        signalSender.publish(publishReqInfo);

        //report the publish
        if (roomReportInfo != null) {
            PublishReportInfo publishReportInfo = new PublishReportInfo();
            publishReportInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
            publishReportInfo.videoEnable = restoreFormat.enableVideo ? 1 : 0;
            publishReportInfo.audioEnable = restoreFormat.enableAudio ? 1 : 0;
            publishReportInfo.fps = restoreFormat.videoFps;
            publishReportInfo.bitrate = restoreFormat.videoBitrate;
            publishReportInfo.resolution = restoreFormat.videoWidth + "x" + restoreFormat.videoHeight;
            // Milliseconds since the room's beginTimestamp, narrowed to int.
            publishReportInfo.publish = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            publishReportInfo.useBloxRender = MpaasConfig.canUseBloxRenderer() ? 1 : 0;
            streamHandlerInfo.publishReportInfo = publishReportInfo;
        }

        sendPublishTimeoutMsg(config.timeout, streamHandlerInfo);

        if (isNewCreatedInfo) {
            storePublishStreamHandlerInfo(streamHandlerInfo);
        }
    }


    public void unpublishAll() {
        Log.I("AlipayRtcClient", "unpublishAll");
        synchronized (publishStreamHandlerInfos) {
            // Iterate over a copy, because unpublish goes through releasePublishSource, which
            // removes entries from publishStreamHandlerInfos while the loop runs.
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


    public void unpublish(UnpublishConfig config, UnpublishFinishListener listener) {

        Log.I("AlipayRtcClient", "unpublish,config=" + config + " listener=" + listener);
        Log.W("debug", "unpublish,config=" + config + " listener=" + listener);

        // A null config is replaced by a default UnpublishConfig, and its videoSource selects the
        // stream.
        if (config == null) {
            config = new UnpublishConfig();
        }

        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
        if (streamHandlerInfo != null) {

            if (listener != null) {
                streamHandlerInfo.unpublishFinishAutoListener = new UnpublishFinishAutoListener(listener);
            }

            // The request takes its session and stream ids from the entry before
            // releasePublishSource runs. Resources are released locally first, then the unpublish
            // is signalled.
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
            // When no stream matches, the listener is still called right away, so a caller waiting
            // on it does not hang.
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
            releaseResource(streamHandlerInfo);
            removePublishStreamHandlerInfo(streamHandlerInfo);
            if (streamHandlerInfo.publishReportInfo != null) {
                // The close code is set to 0 when the stream is released locally.
                streamHandlerInfo.publishReportInfo.pcClosedCode = 0;
            }

            //添加到缓存区
            storeUnpublishStreamHandlerInfo(streamHandlerInfo);
        }
    }

    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();

    public void setPublishVideoDegradationPreference(PublishVideoSource source, int preference) {
        // While degradation preference is disabled, the setter does nothing. The getter then
        // reports MAINTAIN_FRAMERATE.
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
            // When no published stream or handler exists for the source, UNDEFINED is returned.
            return RtpParameters.DegradationPreference.UNDEFINED.value;
        }
    }

    public void subscribe(SubscribeConfig config) {
        Log.I("AlipayRtcClient", "subscribe");

        if (InterruptMonitor.isOnPhoneCall()) {
            Log.I("AlipayRtcClient", "subscribe:phone call on , onError and return");
            reportEventToServer(372, "PHONE_CALL_SUBSCRIBE");

            // Failure callbacks in subscribe and unsubscribe are only sent when isNormalUser
            // accepts the feed's uid.
            if (isNormalUser(config.info.uid)) {
                if (eventListener != null) {
                    eventListener.onError(-1014, "phone call", null);
                }
            }
            return;
        }

        if (config != null && config.info != null) {
            // Only feeds already known to getFeedInfoFromFeedId can be subscribed.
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
                // The duplicate check and the insert share one lock. Two concurrent subscribes to
                // the same feed therefore cannot both add an entry. The entry is added before the
                // request is sent, so a second call sees it at once.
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
                String requestUuid = signalSender.subscribe(reqInfo);
                // The request id returned by the sender is kept on the entry, to match the
                // server's reply later.
                streamHandlerInfo.subscribeRequestId = requestUuid;
                //report the subscribe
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
                sendSubscribeTimeoutMsg(streamHandlerInfo, config.options.timeout);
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

    public void unsubscribeAll() {
        Log.I("AlipayRtcClient", "unsubscribeAll");

        synchronized (subscriberStreamHandlerInfos) {
            // Iterate over a copy, because unsubscribe removes matched entries from
            // subscriberStreamHandlerInfos during the loop.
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
                    // The flag and the listener are set under the list lock, so they are visible
                    // to whichever path finishes this entry.
                    info.isUnsubscribe = true;

                    if (listener != null) {
                        info.addUnsubscribeFinishListener(listener);
                    }
                    // Only entries in condition 1 or 2 are moved to condition 3 and dropped from
                    // the subscriber list. Any other condition returns here with isUnsubscribe set
                    // and the listener attached, so no unsubscribe request is sent and nothing is
                    // released.
                    if (info.condition == 1 || info.condition == 2) {
                        info.condition = 3;
                        removeSubscribeHandlerInfo(info);
                    } else {
                        return;     //不再释放
                    }
                }
                // The request is sent with ids read before the entry was removed, and resources
                // are freed right after, without waiting for the server's answer.
                signalSender.unsubscribe(reqInfo);
                releaseResource(info);
                if (info.subscribeReportInfo != null) {
                    info.subscribeReportInfo.pcClosedCode = 0;
                }
            } else {
                if (isNormalUser(config.feedInfo.uid)) {
                    if (eventListener != null) {
                        eventListener.onUnsubscribeEvent(config.feedInfo, SubscribeEventCode.UNSUBSCRIBE_FAIL, "unsubscribe config is invalid");
                    }
                }
                // The finish listener is passed on through the event listener as a one-item list.
                // If eventListener is null, the listener is never called.
                if (listener != null && eventListener != null) {
                    ArrayList<UnsubscribeFinishListener> listenerList = new ArrayList<>();
                    listenerList.add(listener);
                    eventListener.onUnsubscribeWithHandlerEvent(listenerList);

                }

            }
        }
    }

    public void setAutoPublishConfig(PublishConfig config) {
        Log.I("AlipayRtcClient", "setAutoPublishConfig");

        // Only camera or audio-only (VIDEO_SOURCE_NULL) configs are accepted. Any other source is
        // logged and the previous auto config is kept.
        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA || config.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL) {
            autoPublishConfig = config;
        } else {
            Log.E("AlipayRtcClient", "setAutoPublishConfig with invalid video source, " + config.videoSource);
        }
    }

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


    public void startCameraPreview() {
        Log.I("AlipayRtcClient", "startCameraPreview");

        previewPermissionRequestSuspended = false;
        if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
            Log.D("AlipayRtcClient", "startCameraPreview, request permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requesetPermission(new String[]{Manifest.permission.CAMERA}, 1024);
            } else {
                notifyError(-104, "no camera permission");
            }
            return;
        }

        // Any earlier preview handler is released before a new one replaces it.
        releaseResource(cameraPreviewHandlerInfo);
        cameraPreviewHandlerInfo = startCameraPreviewInner();
    }

    public void stopPreview() {
        Log.I("AlipayRtcClient", "stopPreview");
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        // A published camera stream is unpublished first, with a default UnpublishConfig, before
        // the preview handler is released.
        if (info != null) {
            UnpublishConfig config = new UnpublishConfig();
            unpublish(config);
        }
        if (cameraPreviewHandlerInfo != null) {
            releaseResource(cameraPreviewHandlerInfo);
            cameraPreviewHandlerInfo = null;
        }
    }

    public void switchCamera() {
        Log.I("AlipayRtcClient", "switchCamera");
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        // Only acts on the camera entry returned by findPublishStreamHandlerInfoFromVideoSource.
        // With no entry or no handler, the call does nothing.
        if (info != null && info.handler != null) {
            info.handler.switchCamera();
        }
    }

    private SignalSender signalSender;
}
