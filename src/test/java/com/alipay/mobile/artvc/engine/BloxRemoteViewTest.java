package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.ARTVCViewImpl;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.video.BloxRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rtc.server.SignalServer;

/** Remote video drawn by the media graph (smart AV processing on). */
@RunWith(RobolectricTestRunner.class)
public class BloxRemoteViewTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SignalServer server;
    private HandlerThread eventThread;
    private AlipayRtcEngine engine;
    private volatile RoomInfo room;
    private volatile FeedInfo remoteFeed;
    private volatile ARTVCView remoteView;
    private volatile Bitmap snapshot;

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
        engine.useSmartAVProcessing(true);
        engine.setServerAddr(server.url());
        engine.config("RTC_FW_OPEN_CONFIG_KEY", 0);
        engine.setAutoPublishSubscribe(false, true);
        engine.setRtcListenerAndHandler(new AlipayRtcEngineEventListener() {
            @Override
            public void onRoomInfo(RoomInfo roomInfo) {
                room = roomInfo;
                events.add("room");
            }

            @Override
            public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String userId, ARTVCView view) {
                events.add("subscribe:" + code);
            }

            @Override
            public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view) {
                remoteFeed = feedInfo;
                remoteView = view;
                events.add("remoteFirstFrame");
            }

            @Override
            public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
                snapshot = bitmap;
                events.add("snapshot");
            }
        }, new Handler(eventThread.getLooper()));
    }

    @After
    public void tearDown() throws Exception {
        engine.destroy();
        engine.useSmartAVProcessing(false);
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

    @Test
    public void remoteFramesAreDrawnOverTheBackgroundAndSnapshotted() throws Exception {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        await("room");
        Participant bob = new Participant(server.url(), "bob");
        bob.joinAndPublish(room);
        await("subscribe:SUBSCRIBE_SUCCESS");
        await("remoteFirstFrame");
        assertTrue(((ARTVCViewImpl) remoteView).getViewRenderer() instanceof BloxRenderView);

        ARTVCViewImpl view = (ARTVCViewImpl) remoteView;
        view.setBackgroundImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.setBackgroundReplaceColor(Color.GREEN);
        view.setSmoothing(0.5f);
        engine.snapshot(remoteFeed);
        await("snapshot");
        assertNotNull("the graph drew the remote frames", snapshot);
        assertEquals(320, snapshot.getWidth());
        assertEquals(240, snapshot.getHeight());
        bob.close();
    }
}
