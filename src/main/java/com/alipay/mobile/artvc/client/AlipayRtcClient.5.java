package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.webrtc.audio.WebRtcAudioRecord;

public class AlipayRtcClient {
    /**
     * These are static, so the last screen-capture result is shared by every client instance. It
     * is stored in onActivityResult even when the user declined.
     */
    public static int mediaProjectionPermissionResultCode;
    public static Intent mediaProjectionPermissionResultData;

    /**
     * Set when a permission result arrives with an empty array for request codes 1024, 1025 or
     * 1026. They are read in onRequestPermissionsResult.
     */
    private boolean previewPermissionRequestSuspended = false;
    private boolean publishPermissionRequestSuspended = false;
    private boolean photoStatePermissionRequestSuspended = false;
    private AppRTCAudioManager audioManager = null;
    /**
     * It is volatile because sendMessage reads it, and the session id may be set from another
     * thread.
     */
    private volatile String currentSessionId;

    private PublishConfig currentPublishConfig;
    private PublishConfig screenSharedPublishConfig;

    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos =
            new ArrayList<StreamHandlerInfo> ();
    private final List<StreamHandlerInfo> publishStreamHandlerInfos =
            new ArrayList<StreamHandlerInfo> ();
    /**
     * This entry holds the camera preview before anything is published. muteLocalVideo and
     * isPreviewStarted fall back to it.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo=null;
    private final List<ParticipantInfo> currentRoomParticipants =
            new ArrayList<ParticipantInfo>();
    private SignalSender signalSender;

    private String uid;
    private AlipayRtcClientEventListener eventListener = null;
    private HandlerWrapper handler;

    private CpuMonitor cpuMonitor;

    //设置静音等

    /**
     * 静音/取消静音本地视频流
     */
    public void muteLocalVideo(LocalVideoInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalVideo muted=" + muted);
        // If no publish stream exists for this source, the camera preview handler is used instead,
        // so video can be muted before publishing. The event is reported only when one of the two
        // handlers exists.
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
            reportEventToServer(321, "DISABLE_LOCAL_VIDEO");
        } else {
            reportEventToServer(322, "ENABLE_LOCAL_VIDEO");
        }
    }

    /**
     * 静音/取消静音所有推流的视频
     */
    public void muteAllLocalVideo(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllLocalVideo");
        // Methods that walk the publish list lock on the list object itself; other code changing
        // that list needs the same monitor.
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
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if(streamHandlerInfo != null && streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.feedId != null){
                // Only the first subscribed stream with a matching feedId is changed. The event is
                // still reported when that stream has no handler.
                if(info != null && streamHandlerInfo.feedInfo.feedId.equals(info.feedId) ){
                    if(streamHandlerInfo.handler!=null) {
                        streamHandlerInfo.handler.setVideoEnable(!rval);
                    }
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("feedId", streamHandlerInfo.feedInfo.feedId);
                    if (rval) {
                        reportEventToServer(325, "DISABLE_OTHERS_VIDEO", eventParams);
                    } else {
                        reportEventToServer(326, "ENABLE_OTHERS_VIDEO", eventParams);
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
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            streamHandlerInfo.handler.setVideoEnable(!rval);
            Map<String, String> eventParams = new HashMap<String, String>();
            // One event is sent per stream. A missing feedInfo is reported as the literal text
            // "null".
            eventParams.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
            if (rval) {
                reportEventToServer(325, "DISABLE_OTHERS_VIDEO", eventParams);
            } else {
                reportEventToServer(326, "ENABLE_OTHERS_VIDEO", eventParams);
            }
        }
    }

    /**
     * 静音/取消静音本地音频麦克风
     */
    public void muteLocalAudio(LocalAudioInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalAudio muted=" + muted);
        // Whatever info says, local audio is always toggled on the camera publish stream. The
        // microphone is not touched while nothing is published from the camera.
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);

        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            return;
        }

        streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
        // setMicrophoneMute is a static call, so it mutes recording for the whole process and not
        // just this stream.
        WebRtcAudioRecord.setMicrophoneMute(muted);
        if (muted) {
            reportEventToServer(323, "DISABLE_LOCAL_AUDIO");
        } else {
            reportEventToServer(324, "ENABLE_LOCAL_AUDIO");
        }
    }

    /**
     * 静音/取消静音所有推流的本地音频麦克风
     */
    public void muteAllLocalAudio(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllLocalAudio");
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if(streamHandlerInfo != null && streamHandlerInfo.handler != null){
                    streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
                    // The same process-wide mute is set once per stream. With an empty publish
                    // list the microphone state is left as it was.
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
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo != null && info != null) {
                if (streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.feedId != null) {
                    if (streamHandlerInfo.feedInfo.feedId.equals(info.feedId)) {
                        // rval and muted both mean disable, so the handler receives the negated
                        // value.
                        streamHandlerInfo.handler.setRemoteAudioEnabled(!muted);
                        Map<String, String> eventParams = new HashMap<String, String>();
                        eventParams.put("feedId", info.feedId);
                        if (muted) {
                            reportEventToServer(327, "DISABLE_OTHERS_AUDIO", eventParams);
                        } else {
                            reportEventToServer(328, "ENABLE_OTHERS_AUDIO", eventParams);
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
                    reportEventToServer(327, "DISABLE_OTHERS_AUDIO", eventParams);
                } else {
                    reportEventToServer(328, "ENABLE_OTHERS_AUDIO", eventParams);
                }
            }
        }
    }

    /**
     * 启动或关闭扬声器(默认启动听筒，如果设置为扬声器就和听筒形成自由切换)
     */
    public void enalbeSpeaker(boolean val)
    {
        Log.I("AlipayRtcClient", "enalbeSpeaker");
        if (audioManager != null) {
            // With no audio manager the call does nothing, and no event is reported.
            audioManager.setDefaultAudioDevice(val ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
            if (val) {
                reportEventToServer(330, "CHANGE_TO_SPEAKER_PHONE");
            } else {
                reportEventToServer(329, "CHANGE_TO_EARPIECE");
            }
        }
    }


    //getter

    /**
     * 获取远端订阅的成员
     */
    public List<ParticipantInfo> getRemoteParticipants() {
        Log.I("AlipayRtcClient", "getRemoteParticipants");
        // The live list is returned, not a copy, so callers see later changes and any change they
        // make alters this client's state.
        return currentRoomParticipants;
    }

    /**
     * 本地或远端画面截屏
     */
    public void snapshot(final FeedInfo info) {
        Log.I("AlipayRtcClient", "snapshot");
        // The callback fires exactly once on every path. For a null info, a client not in a room,
        // or no matching remote stream, it fires synchronously with a null bitmap. Otherwise it
        // fires later on the handler thread.
        if(info == null || !isInRoom()){
            if (eventListener != null) {
                eventListener.onSnapShotComplete(null, info);
            }
            return;
        }
        // An empty uid means a local feed. The tag selects the publish source, falling back to the
        // camera when it does not map to one.
        if(info.uid == null || info.uid.length() == 0){
            handler.post(new Runnable() {
                public void run() {
                    PublishVideoSource videoSource = StringToVideoSource(info.tag);
                    if (videoSource == null) {
                        videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
                    }
                    Bitmap map = null;
                    StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
                    // The publish stream must also carry a feedInfo equal to info. A tag that maps
                    // to a source whose stream belongs to another feed yields a null bitmap.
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
            if (requestCode == 1024) {
                previewPermissionRequestSuspended = true;
                return;
            } else if (requestCode == 1025) {
                publishPermissionRequestSuspended = true;
                return;
            } else if (requestCode == 1026) {
                photoStatePermissionRequestSuspended = true;
                return;
            }
        } else if (permissions != null) {

            if (requestCode == 1024) {
                // Preview 权限返回
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(-104, "no camera permission");
                        } else {
                            startCameraPreview();
                        }
                    }
                }
            } else if (requestCode == 1025) {
                // Publish(连麦) 权限返回
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(-104, "no camera permission");
                        } else {
                            // Each granted CAMERA or RECORD_AUDIO entry calls publishInner on its
                            // own, so one result that grants both calls it twice with the same
                            // config.
                            publishInner(this.currentPublishConfig);
                        }
                    } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            notifyError(-105, "no mic permission");
                        } else {
                            publishInner(this.currentPublishConfig);
                        }
                    }
                }

            } else if (requestCode == 1026) {
                // READ_PHONE_STATE 权限返回
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    notifyError(-106, "no READ_PHONE_STATE permission");
                    return;
                }
            }

            // Suspended requests are replayed after any later non-empty result, whatever its
            // request code, and they reuse currentPublishConfig as it stands then.
            if(previewPermissionRequestSuspended) {
                startCameraPreview();
            }

            if(publishPermissionRequestSuspended) {
                publishInner(this.currentPublishConfig);
            }

            if (photoStatePermissionRequestSuspended) {
                // The flag is cleared before asking again, so an interrupted phone-state request
                // is retried once per later result rather than looping.
                photoStatePermissionRequestSuspended = false;
                if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    // Runtime permissions exist only from API 23. Below that, a missing permission
                    // cannot be requested and is reported at once as -106.
                    if (Build.VERSION.SDK_INT >= 23)
                        requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                    else {
                        notifyError(-106, "no READ_PHONE_STATE permission");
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
        Log.I("AlipayRtcClient", "getAllPublishVideoStates");
        Map<PublishVideoSource, Boolean> states = new HashMap<PublishVideoSource, Boolean>();
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                    continue;
                }
                boolean isActive = streamHandlerInfo.handler.isLocalVideoEnabled();
                // Streams without a publishConfig are keyed as camera. When two streams share a
                // source, the later one overwrites the earlier entry.
                states.put(streamHandlerInfo.publishConfig == null ? PublishVideoSource.VIDEO_SOURCE_CAMERA : streamHandlerInfo.publishConfig.videoSource, isActive);
            }
            return states;
        }
    }

    /**
     * 获取所有推流状态音频
     */
    public Map<PublishAudioSource, Boolean> getAllPublishAudioStates() {
        Log.I("AlipayRtcClient", "getAllPublishAudioStates");
        Map<PublishAudioSource, Boolean> states = new HashMap<PublishAudioSource, Boolean>();
        synchronized (this.publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                    continue;
                }
                boolean isActive = streamHandlerInfo.handler.isLocalAudioEnabled();
                // Every publish stream writes the same MIC key, so the map has at most one entry,
                // holding the state of the last stream in list order. An empty list gives an empty
                // map.
                states.put(PublishAudioSource.AUDIO_SOURCE_MIC, isActive);
            }
            return states;
        }
    }

    /**
     * 获取所有订阅流状态视频
     */
    public Map<FeedInfo, Boolean> getAllSubscribeVideoStates() {
        Log.I("AlipayRtcClient", "getAllSubscribeVideoStates");
        Map<FeedInfo, Boolean> states = new HashMap<FeedInfo, Boolean>();
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            boolean isActive = streamHandlerInfo.handler.isRemoteVideoEnabled();
            // The map is keyed by feedInfo, so subscribed streams whose feedInfo compare equal
            // keep only the last state.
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
            boolean isActive = streamHandlerInfo.handler.isRemoteAudioEnabled();
            states.put(streamHandlerInfo.feedInfo, isActive);
        }
        return states;
    }

    /**
     * 获取本地摄像头是否是使能状态
     */
    public boolean isLocalVideoEnable(PublishVideoSource videoSource){
        Log.I("AlipayRtcClient", "isLocalVideoEnable");
        // Only the camera source is answered; any other source logs an error and reads as
        // disabled.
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
        Log.I("AlipayRtcClient", "isLocalAudioEnable");
        if(audioSource == PublishAudioSource.AUDIO_SOURCE_MIC){
            // The microphone state is read from the camera publish stream, since local audio is
            // carried there.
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
        Log.I("AlipayRtcClient", "isRemoteVideoEnable");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
                continue;
            }
            if(streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.equals(feedInfo)){
                return streamHandlerInfo.handler.isRemoteVideoEnabled();
            }
        }
        // No matching subscribed stream returns false, which looks the same as a disabled stream.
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
        Log.I("AlipayRtcClient", "onResume");
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        // Only the camera publish stream is resumed; a preview-only handler is not touched here.
        if(streamHandlerInfo != null && streamHandlerInfo.handler != null) {
            streamHandlerInfo.handler.onResume();
        }
    }

    /**
     * 获取本地预览功能是否已经开启
     */
    public boolean isPreviewStarted(PublishVideoSource videoSource){
        Log.I("AlipayRtcClient", "isPreviewStarted");
        // An existing preview view counts as started for any videoSource argument. Only without it
        // is the publish stream for that source checked.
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
        Log.I("AlipayRtcClient", "sendMessage, " + msg);
        // With no signal sender the message is dropped silently. The session id and millisecond
        // timestamp are stamped when it is sent, not when msg was built.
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
        Log.I("AlipayRtcClient", "pushCustomVideoData, bytes = " + bytes + ", width = " + width + ", height = " + height + ", rotation = " + rotation_degrees);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        // Frames are dropped while no custom-source stream is published.
        if (null == streamHandlerInfo || null == streamHandlerInfo.handler) {
            return ;
        }
        streamHandlerInfo.handler.onFrame(bytes, width, height, rotation_degrees);
    }

    /**
     * 更改质量和帧率设置
     */
    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource source) {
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
        // A maxBitrate of zero or less keeps the profile's own bitrate, while a positive value
        // such as 800 replaces it unchanged. Size and fps always come from the profile.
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
        if(1027 == requestCode)
        {
            // The code and intent are kept whatever resultCode is. Only RESULT_OK goes on to
            // publish the screen-share config; any other result reports -1012 when a listener is
            // set.
            mediaProjectionPermissionResultCode = resultCode;
            mediaProjectionPermissionResultData = data;
            if(resultCode == Activity.RESULT_OK)
            {
                publishInner(screenSharedPublishConfig);
            }else
            {
                if(null!=eventListener)
                    eventListener.onError(-1012,"Can not get Screen Capture Permission!", null);
            }
        }
    }

    // feedInfo 为空时设置所有摄像头推流的美颜级别
    public void setBeautyLevel(FeedInfo feedInfo, float level)
    {
        Log.I("AlipayRtcClient", "setBeautyLevel, info=" + feedInfo + ", level=" + level);
        // With a feedInfo, both published and subscribed streams equal to it are matched. With
        // null, only publish streams whose config names the camera are changed.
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


}
