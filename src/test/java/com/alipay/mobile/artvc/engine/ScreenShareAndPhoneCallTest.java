/*
 * Drives the engine from RoomRule inside a Robolectric activity and checks what it reports. Every
 * listener callback becomes a string in room.events, and each step waits for the next expected
 * string with room.await. The screen test publishes the screen source and answers the capture
 * prompt that the engine starts for result, first refusing it and then allowing it. The phone test
 * lets the camera publish on its own, starts the call monitor with a phone-state broadcast, then
 * moves the shadow telephony state into a call and back to idle.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Publishing the screen, and a phone call in the middle of a published call. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareAndPhoneCallTest {
    @Rule
    public final RoomRule room = new RoomRule();
    private AlipayRtcEngine engine;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Declares telephony and grants the permissions, since under Robolectric a permission
        // counts as held only once it is granted.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        final List<String> events = room.events;
        engine = room.engine(activity, new AlipayRtcEngineEventListener() {
            @Override
            public void onError(int error, String errorMsg, Bundle extra) {
                events.add("error:" + error);
            }

            @Override
            public void onCommonEvent(int event, String msg, Bundle extra) {
                events.add("common:" + event);
            }

            @Override
            public void onRoomInfo(RoomInfo roomInfo) {
                events.add("room");
            }

            @Override
            public void onPublishEvent(PublishConfig config, PublishEventCode code, String userId, FeedInfo feedInfo) {
                // Strings have the form publish:<source>:<code>, such as
                // publish:VIDEO_SOURCE_SCREEN:PUBLISH_SUCCESS; a null config reads as
                // publish:null:<code>.
                events.add("publish:" + (config == null ? null : config.videoSource) + ":" + code);
            }

            @Override
            public void onUnpublishEvent(UnpublishConfig config, PublishEventCode code, String userId) {
                events.add("unpublish:" + code);
            }
        });
    }

    private void createRoom(boolean autoPublish) throws InterruptedException {
        // The first flag decides whether the camera is published once the room exists: the phone
        // test passes true and waits for a camera PUBLISH_SUCCESS without calling publish.
        engine.setAutoPublishSubscribe(autoPublish, true);
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
        room.await("room");
    }

    /** Publishes the screen and answers the system's screen-capture prompt. */
    private void publishScreen(int answer) {
        PublishConfig screen = new PublishConfig();
        screen.videoSource = PublishVideoSource.VIDEO_SOURCE_SCREEN;
        engine.publish(screen);
        // The publish call must already have started the capture prompt; otherwise no intent is
        // waiting and the next line fails.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(prompt.intent, answer, new Intent());
    }

    @Test
    public void screenIsPublishedOnceTheUserAllowsCapture() throws Exception {
        createRoom(false);
        publishScreen(Activity.RESULT_CANCELED);
        room.await("error:-1012");

        publishScreen(Activity.RESULT_OK);
        room.await("publish:VIDEO_SOURCE_SCREEN:PUBLISH_SUCCESS");
        // Once capture is allowed and published, no fragment is left on the activity.
        assertEquals(0, activity.getFragmentManager().getFragments().size());

        PublishConfig again = new PublishConfig();
        again.videoSource = PublishVideoSource.VIDEO_SOURCE_SCREEN;
        engine.publish(again);
        // A second screen publish while the first is live is refused with its own error.
        room.await("error:-1011");
    }

    @Test
    public void phoneCallDropsTheStreamsUntilItEnds() throws Exception {
        createRoom(true);
        room.await("publish:VIDEO_SOURCE_CAMERA:PUBLISH_SUCCESS");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // the monitor starts listening at the first phone-state broadcast
        activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        // Runs the broadcast on the main looper so that the monitor is listening before the call
        // state changes.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going off-hook reports an error first and then takes the published stream down.
        room.await("error:-1014");
        room.await("unpublish:UNPUBLISH_SUCCESS");
        // Clearing makes the next await match only the error raised by the refused publish, not
        // the one from the start of the call.
        room.events.clear();
        engine.publish(new PublishConfig());
        room.await("error:-1014");

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        room.await("common:103");
        engine.publish(new PublishConfig());
        // A default PublishConfig publishes the camera, so the stream comes back once the idle
        // state has been reported.
        room.await("publish:VIDEO_SOURCE_CAMERA:PUBLISH_SUCCESS");
    }
}
