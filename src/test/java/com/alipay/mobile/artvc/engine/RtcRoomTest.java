package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishEventCode;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rtc.server.SignalServer;

@RunWith(RobolectricTestRunner.class)
public class RtcRoomTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SignalServer server;
    private HandlerThread eventThread;
    private AlipayRtcEngine engine;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        server = new SignalServer();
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
                events.add("room:" + roomInfo.roomId);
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
                events.add("publish:" + code);
            }

            @Override
            public void onRealTimeStatisticInfo(RealTimeStatisticReport report, FeedInfo feed) {
                events.add("stats:" + (report.sendBitrate > 0));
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

    @Test
    public void createdRoomPublishesTheCameraAndReportsStats() throws Exception {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        await("room:room1");
        await("preview:true");
        await("publish:PUBLISH_SUCCESS");
        await("previewFirstFrame");
        await("stats:true");
        engine.leaveRoom();
        await("leave:0");
    }
}
