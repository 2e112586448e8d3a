/*
 * Joins a room as alice through an engine supplied by RoomRule, has a second participant, bob,
 * publish into it, and checks how bob's video is shown. It must be drawn by a BloxRenderView
 * through the media graph and can be snapshotted at 320 by 240. The listener stores room info, the
 * first remote frame's feed and view, and the snapshot in volatile fields, and adds a name to the
 * rule's events. The test awaits those names in order: room, remoteFirstFrame, snapshot.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.ARTVCViewImpl;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.video.BloxRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote video drawn by the media graph (smart AV processing on). */
@RunWith(RobolectricTestRunner.class)
public class BloxRemoteViewTest {
    /**
     * The rule provides the server, the engine and the event list the listener writes to.
     */
    @Rule
    public final RoomRule room = new RoomRule();
    private AlipayRtcEngine engine;
    /**
     * These fields are volatile because the listener may write them on another thread while the
     * test reads them after each await.
     */
    private volatile RoomInfo roomInfo;
    private volatile FeedInfo remoteFeed;
    private volatile ARTVCView remoteView;
    private volatile Bitmap snapshot;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, microphone and phone-state permissions are granted before the engine is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        engine = room.engine(app, new AlipayRtcEngineEventListener() {
            @Override
            public void onRoomInfo(RoomInfo info) {
                roomInfo = info;
                room.events.add("room");
            }

            @Override
            public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view) {
                remoteFeed = feedInfo;
                remoteView = view;
                room.events.add("remoteFirstFrame");
            }

            @Override
            public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
                snapshot = bitmap;
                room.events.add("snapshot");
            }
        });
        // Turned on so remote video goes through the media graph; tearDown turns it off again.
        engine.useSmartAVProcessing(true);
        engine.setAutoPublishSubscribe(false, true);
    }

    @After
    public void tearDown() {
        engine.useSmartAVProcessing(false);
    }

    @Test
    public void remoteFramesAreDrawnOverTheBackgroundAndSnapshotted() throws Exception {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        room.await("room");
        // bob joins with the info delivered to onRoomInfo, which is why room is awaited first.
        Participant bob = new Participant(room.server.url(), "bob");
        bob.joinAndPublish(roomInfo);
        room.await("remoteFirstFrame");
        ARTVCViewImpl view = (ARTVCViewImpl) remoteView;
        assertTrue(view.getViewRenderer() instanceof BloxRenderView);

        // Background image, replace colour and smoothing are set on the view before the snapshot
        // is requested.
        view.setBackgroundImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.setBackgroundReplaceColor(Color.GREEN);
        view.setSmoothing(0.5f);
        engine.snapshot(remoteFeed);
        room.await("snapshot");
        assertNotNull("the graph drew the remote frames", snapshot);
        // The snapshot has the 320 by 240 size of bob's video.
        assertEquals(320, snapshot.getWidth());
        assertEquals(240, snapshot.getHeight());
        // Closes bob's connection before the test ends.
        bob.close();
    }
}
