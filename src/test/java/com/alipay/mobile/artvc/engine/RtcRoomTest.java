package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.AppRTCAudioManager;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.params.FeedInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import signalling.SignalServer;

@RunWith(RobolectricTestRunner.class)
public class RtcRoomTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SignalServer server;
    private HandlerThread eventThread;
    private AlipayRtcEngine engine;
    private volatile RoomInfo room;
    private volatile FeedInfo localFeed;
    private volatile FeedInfo remoteFeed;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        server = new SignalServer(0);
        server.start();
        long end = System.currentTimeMillis() + 5000;
        while (server.getPort() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        eventThread = new HandlerThread("events");
        eventThread.start();
        engine = AlipayRtcEngine.getInstance(app);
        engine.setServerAddr(server.url());
        engine.config("RTC_FW_OPEN_CONFIG_KEY", 0);
        engine.setRtcListenerAndHandler(new AlipayRtcEngineEventListener() {
            @Override
            public void onError(int error, String errorMsg, android.os.Bundle extra) {
                events.add("error:" + error);
            }

            @Override
            public void onRoomInfo(RoomInfo roomInfo) {
                room = roomInfo;
                events.add("room:" + roomInfo.roomId);
            }

            @Override
            public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String userId, ARTVCView view) {
                events.add("subscribe:" + feedInfo.uid + ":" + code);
            }

            @Override
            public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view) {
                remoteFeed = feedInfo;
                events.add("remoteFirstFrame:" + feedInfo.uid);
            }

            @Override
            public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
                events.add("snapshot:" + (feedInfo.uid == null ? "local" : feedInfo.uid) + ":" + (bitmap != null));
            }

            @Override
            public void onRecordFinished(String recordId) {
                events.add("recordFinished:" + recordId);
            }

            @Override
            public void onCameraPreviewInfo(ARTVCView artvcView) {
                events.add("preview:" + (artvcView != null));
            }

            @Override
            public void onCameraPreviewFirstFrame() {
                events.add("previewFirstFrame");
            }

            @Override
            public void onPublishEvent(PublishConfig config, PublishEventCode code, String userId, FeedInfo feedInfo) {
                if (feedInfo != null) {
                    localFeed = feedInfo;
                }
                events.add("publish:" + code);
            }

            @Override
            public void onRealTimeStatisticInfo(RealTimeStatisticReport report, FeedInfo feed) {
                events.add("stats:" + (report.sendBitrate > 0));
            }

            @Override
            public void onCurrentAudioPlayoutMode(int mode) {
                events.add("playout:" + mode);
            }

            @Override
            public void onLeaveRoom(int result) {
                events.add("leave:" + result);
            }
        }, new Handler(eventThread.getLooper()));
    }

    @After
    public void tearDown() throws Exception {
        engine.destroy();
        // the monitors are released on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        eventThread.quit();
        server.stop(1000);
    }

    private void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("expected " + event + " in " + events, events.contains(event));
    }

    private void createRoomAndPublish() throws InterruptedException {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        await("preview:true");
        await("publish:PUBLISH_SUCCESS");
    }

    /** Event reports (opcmd 1070) the server got, by event type. */
    private boolean reported(int eventType) {
        for (JSONObject frame : server.received()) {
            if (frame.getIntValue("opcmd") == 1070 && frame.getIntValue("eventType") == eventType) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createdRoomPublishesTheCameraAndReportsStats() throws Exception {
        createRoomAndPublish();
        await("room:" + room.roomId);
        await("previewFirstFrame");
        await("stats:true");
        await("playout:" + AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.ordinal());
        engine.enableSpeaker(false);
        await("playout:" + AppRTCAudioManager.AudioDevice.EARPIECE.ordinal());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        engine.snapshot(localFeed);
        await("snapshot:local:true");
        engine.leaveRoom();
        await("leave:0");
    }

    @Test
    public void microphoneLevelsAndMutingReachTheAudioListener() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        engine.setAlipayRtcEngineAudioListener(new AlipayRtcEngineAudioListener() {
            @Override
            public void onSoundVolume(AlipayRtcAudioSoundInfo info) {
                events.add("volume:" + (info.soundVolume > 50));
            }

            @Override
            public void onWebRtcAudioCapturered(AlipayRtcAudioInfo info) {
                if (info.isMuted) {
                    events.add("capturedMuted");
                }
            }
        }.setEnableAudioSoundVolume(true).setEnableAudioCaptured(true), new Handler(eventThread.getLooper()));
        createRoomAndPublish();
        await("volume:true");
        engine.muteLocalAudio(new LocalAudioInfo(), true);
        await("capturedMuted");
        engine.muteLocalAudio(new LocalAudioInfo(), false);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordFinishedIsForwarded() throws Exception {
        createRoomAndPublish();
        JSONObject push = new JSONObject();
        push.put("opcmd", 1244);
        push.put("recordId", "record-7");
        server.push("alice", push);
        await("recordFinished:record-7");
    }

    @Test
    public void previewStartsAndStopsOutsideARoom() throws Exception {
        engine.startCameraPreview();
        await("preview:true");
        await("previewFirstFrame");
        assertTrue(engine.isPreviewStarted(PublishVideoSource.VIDEO_SOURCE_CAMERA));
        engine.stopCameraPreview();
        assertFalse(engine.isPreviewStarted(PublishVideoSource.VIDEO_SOURCE_CAMERA));
    }

    @Test
    public void anotherParticipantsFeedIsSubscribedAndMuted() throws Exception {
        createRoomAndPublish();
        Participant bob = new Participant(server.url(), "bob");
        bob.joinAndPublish(room);
        await("subscribe:bob:SUBSCRIBE_SUCCESS");
        await("remoteFirstFrame:bob");
        engine.snapshot(remoteFeed);
        await("snapshot:bob:true");

        RemoteAudioInfo remoteAudio = new RemoteAudioInfo();
        remoteAudio.feedId = remoteFeed.feedId;
        RemoteVideoInfo remoteVideo = new RemoteVideoInfo();
        remoteVideo.feedId = remoteFeed.feedId;
        engine.muteRemoteAudio(remoteAudio, true);
        engine.muteLocalAudio(new LocalAudioInfo(), true);
        engine.muteRemoteVideo(remoteVideo, true);
        engine.muteLocalVideo(new LocalVideoInfo(), true);
        engine.muteLocalVideo(new LocalVideoInfo(), false);
        // event reports: 327/323 audio off (remote/local), 325/321 video off, 322 local video on
        int[] expected = {327, 323, 325, 321, 322};
        long end = System.currentTimeMillis() + 5000;
        for (int type : expected) {
            while (!reported(type) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue("event " + type + " reported", reported(type));
        }
        bob.close();
    }
}
