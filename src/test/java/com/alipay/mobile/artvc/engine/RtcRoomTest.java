/*
 * Room features are checked end to end, with alice as the engine on a loopback signalling server.
 * Listener callbacks add strings to the rule's event list, and the tests wait on them through
 * room.await. Most tests create a room, wait until the camera is published, and then drive one
 * feature: speaker routing, snapshots, stats and video sizes, microphone levels, custom video,
 * pushed record results, or muting a feed from a Participant that joins over a raw socket. Some
 * results are checked through the server's record of received event reports instead of callbacks.
 */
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RtcRoomTest {
    @Rule
    public final RoomRule room = new RoomRule();
    private AlipayRtcEngine engine;
    private volatile RoomInfo roomInfo;
    /**
     * Written from publish callbacks, read by the test thread for snapshot.
     */
    private volatile FeedInfo localFeed;
    private volatile FeedInfo remoteFeed;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Telephony is marked present on the shadowed package manager, next to the permissions the
        // engine checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        final List<String> events = room.events;
        engine = room.engine(app, new AlipayRtcEngineEventListener() {
            @Override
            public void onError(int error, String errorMsg, android.os.Bundle extra) {
                events.add("error:" + error);
            }

            @Override
            public void onRoomInfo(RoomInfo info) {
                roomInfo = info;
                events.add("room:" + info.roomId);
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
                // Only a non-null feed is kept, so a later event without a feed does not clear the
                // stored one.
                if (feedInfo != null) {
                    localFeed = feedInfo;
                }
                events.add("publish:" + code);
            }

            @Override
            public void onRealTimeStatisticInfo(RealTimeStatisticReport report, FeedInfo feed) {
                // One stats report adds two entries, so tests can wait on the bitrate and the
                // video size separately.
                events.add("stats:" + (report.sendBitrate > 0));
                events.add("size:" + report.videoWidth + "x" + report.videoHeight);
            }

            @Override
            public void onCurrentAudioPlayoutMode(int mode) {
                events.add("playout:" + mode);
            }

            @Override
            public void onLeaveRoom(int result) {
                events.add("leave:" + result);
            }
        });
    }

    /**
     * Waits for the preview view first and then for a successful publish, so localFeed and
     * roomInfo are set on return.
     */
    private void createRoomAndPublish() throws InterruptedException {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        room.await("preview:true");
        room.await("publish:PUBLISH_SUCCESS");
    }

    /** Event reports (opcmd 1070) the server got, by event type. */
    private boolean reported(int eventType) {
        return room.received(1070, eventType) > 0;
    }

    @Test
    public void createdRoomPublishesTheCameraAndReportsStats() throws Exception {
        createRoomAndPublish();
        room.await("room:" + roomInfo.roomId);
        room.await("previewFirstFrame");
        room.await("stats:true");
        // The playout event carries the ordinal of an AppRTCAudioManager.AudioDevice: the
        // speakerphone first, then the earpiece after enableSpeaker(false).
        room.await("playout:" + AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.ordinal());
        engine.enableSpeaker(false);
        room.await("playout:" + AppRTCAudioManager.AudioDevice.EARPIECE.ordinal());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The platform AudioManager must follow the engine, not just the callback.
        assertFalse(audio.isSpeakerphoneOn());
        engine.snapshot(localFeed);
        // The local snapshot's FeedInfo has a null uid, which the listener turns into "local".
        room.await("snapshot:local:true");
        engine.leaveRoom();
        room.await("leave:0");
    }

    @Test
    public void microphoneLevelsAndMutingReachTheAudioListener() throws Exception {
        // Feeds the recorder a 440 Hz sine of amplitude 8000 at 16000 samples per second as
        // little-endian 16-bit samples. t goes on across reads, so the wave has no jumps between
        // buffers. At t = 4 the sample is 8000·sin(2π·440·4/16000) ≈ 5931.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // The i + 1 < size bound leaves the last byte of an odd-sized buffer unwritten,
                // yet the full size is reported as read.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        // The setters return the listener, so both switches can be chained before it is
        // registered.
        engine.setAlipayRtcEngineAudioListener(new AlipayRtcEngineAudioListener() {
            @Override
            public void onSoundVolume(AlipayRtcAudioSoundInfo info) {
                room.events.add("volume:" + (info.soundVolume > 50));
            }

            @Override
            public void onWebRtcAudioCapturered(AlipayRtcAudioInfo info) {
                if (info.isMuted) {
                    room.events.add("capturedMuted");
                }
            }
        }.setEnableAudioSoundVolume(true).setEnableAudioCaptured(true), room.handler());
        createRoomAndPublish();
        room.await("volume:true");
        engine.muteLocalAudio(new LocalAudioInfo(), true);
        room.await("capturedMuted");
        engine.muteLocalAudio(new LocalAudioInfo(), false);
        // Clears the sine source so that later tests do not read it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordFinishedIsForwarded() throws Exception {
        createRoomAndPublish();
        JSONObject push = new JSONObject();
        // A push from the server alone, answering no request, must reach onRecordFinished.
        push.put("opcmd", 1244);
        push.put("recordId", "record-7");
        room.server.push("alice", push);
        room.await("recordFinished:record-7");
    }

    @Test
    public void sentVideoSizeReachesTheExtendListenerWidthFirst() throws Exception {
        engine.setRtcEventExtendListener(new AlipayRtcEngineEventExtendListener() {
            @Override
            public void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo) {
                room.events.add("videoSize:" + width + "x" + height);
            }
        });
        createRoomAndPublish();
        // The stats and the extend listener must both give 640 before 480.
        room.await("size:640x480");
        room.await("videoSize:640x480");
    }

    @Test
    public void customVideoIsPublishedAtThePushedSize() throws Exception {
        engine.setCustomPublishListener(new AlipayRtcEngineCustomPublishListener() {
            @Override
            public void onCustomPublishPreviewFirstFrame(PublishVideoSource source) {
                room.events.add("customFirstFrame");
            }
        });
        createRoomAndPublish();
        PublishConfig config = new PublishConfig();
        config.videoSource = PublishVideoSource.VIDEO_SOURCE_CUSTOM;
        engine.publish(config);
        // Keeps pushing zeroed frames of 352·288·3/2 = 152064 bytes, a 4:2:0 layout, every 50 ms.
        // It stops once stats report that size or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!room.events.contains("size:352x288") && System.currentTimeMillis() < end) {
            engine.pushCustomVideoData(new byte[352 * 288 * 3 / 2], 352, 288, 0);
            Thread.sleep(50);
        }
        room.await("customFirstFrame");
        room.await("size:352x288");
    }

    @Test
    public void previewStartsAndStopsOutsideARoom() throws Exception {
        engine.startCameraPreview();
        room.await("preview:true");
        room.await("previewFirstFrame");
        // Checked right after the first preview frame and right after the stop, with no waiting in
        // between.
        assertTrue(engine.isPreviewStarted(PublishVideoSource.VIDEO_SOURCE_CAMERA));
        engine.stopCameraPreview();
        assertFalse(engine.isPreviewStarted(PublishVideoSource.VIDEO_SOURCE_CAMERA));
    }

    @Test
    public void anotherParticipantsFeedIsSubscribedAndMuted() throws Exception {
        createRoomAndPublish();
        Participant bob = new Participant(room.server.url(), "bob");
        // bob joins and publishes over a raw socket, and alice subscribes on her own.
        bob.joinAndPublish(roomInfo);
        room.await("subscribe:bob:SUBSCRIBE_SUCCESS");
        room.await("remoteFirstFrame:bob");
        // remoteFeed comes from the first-frame callback, so this snapshot is of bob's feed.
        engine.snapshot(remoteFeed);
        room.await("snapshot:bob:true");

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
        // One five-second deadline covers all five types, not five seconds for each.
        long end = System.currentTimeMillis() + 5000;
        // Types are awaited in list order, but each one only has to be present among the server's
        // reports.
        for (int type : expected) {
            while (!reported(type) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue("event " + type + " reported", reported(type));
        }
        bob.close();
    }
}
