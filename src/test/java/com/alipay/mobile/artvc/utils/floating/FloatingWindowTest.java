/*
 * Drives the floating call window through the engine. setUp turns the floating-window feature on
 * through engine.config and turns auto publish and subscribe off, and each test sets whether
 * overlays may be drawn before it creates the room. onUserLeaveOrReturn(0) stands for the app
 * leaving and onUserLeaveOrReturn(1) for its return. The tests see a window after a leave in a
 * room that has overlay permission, and no window after a decline, a return or leaveRoom.
 * windows() picks the floating views out of the shadow window manager, touch() feeds synthetic
 * touch events straight to a view, and tearDown leaves the room.
 */
package com.alipay.mobile.artvc.utils.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alipay.mobile.artvc.engine.AlipayRtcEngine;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineEventListener;
import com.alipay.mobile.artvc.engine.RoomRule;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The floating call window, driven the way the app drives it: through the engine. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    @Rule
    public final RoomRule room = new RoomRule();
    private AlipayRtcEngine engine;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        engine = room.engine(activity, new AlipayRtcEngineEventListener() {
            @Override
            public void onRoomInfo(RoomInfo roomInfo) {
                room.events.add("room");
            }
        });
        engine.config(FloatingManager.CONFIG_KEY, FloatingManager.RtcFwConfig.OPEN.getValue());
        engine.setAutoPublishSubscribe(false, false);
    }

    @After
    public void tearDown() {
        engine.leaveRoom();
    }

    private void createRoom() {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        engine.createRoom(params);
    }

    /** The floating windows shown (the activity's own window aside). */
    private List<View> windows() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        // getViews lists every view added to the window manager, the activity's own decor
        // included, and only RoundAngleFrameLayout views count as floating windows.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof RoundAngleFrameLayout) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is zero; each event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void roomWaitsForTheOverlayPermissionAsked() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        createRoom();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        // Sleeping and then idling gives any queued or timed work the chance to create the room,
        // so the check below shows that creation is waiting on the dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no room before the check ends", room.events.contains("room"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the overlay settings screen for this app, addressed by a
        // package: URI.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // the user grants it in the settings screen and comes back
        engine.onUserLeaveOrReturn(0);
        ShadowSettings.setCanDrawOverlays(true);
        // On return, with the permission now granted, the room is created; the window waits for
        // the next leave.
        engine.onUserLeaveOrReturn(1);
        room.await("room");
        assertTrue(windows().isEmpty());
        engine.onUserLeaveOrReturn(0);
        assertEquals(1, windows().size());
    }

    @Test
    public void declinedPermissionStillCreatesTheRoomWithoutAWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        createRoom();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        room.await("room");
        engine.onUserLeaveOrReturn(0);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void windowFollowsTheAppToTheBackgroundDuringACall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        createRoom();
        room.await("room");
        assertTrue(windows().isEmpty());

        engine.onUserLeaveOrReturn(0);
        assertEquals(1, windows().size());
        View window = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int margin = Tool.get_dp(24);
        // The window starts at 118 by 166 dp, with its right side one 24 dp margin in from the
        // screen edge.
        assertEquals(Tool.get_dp(118), params.width);
        assertEquals(Tool.get_dp(166), params.height);
        assertEquals(screenWidth - params.width - margin, params.x);

        // a tap brings the call's activity to the front
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        // getNextStartedActivity removes the intent it returns, so the drag check below sees only
        // intents started after the tap.
        Intent front = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), front.getComponent().getClassName());
        // The tap reorders the call's existing activity to the front instead of starting a new one
        // on top.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // dragged far left it stops at the margin; let go past the middle it snaps to the right edge
        int y = params.y;
        touch(window, MotionEvent.ACTION_DOWN, 200, 200);
        touch(window, MotionEvent.ACTION_MOVE, -1800, 220);
        // Moving from 200 to -1800 would shift the window 2000 px left, so it is clamped at the
        // margin; y moves by the 20 px the finger moved.
        assertEquals(margin, params.x);
        assertEquals(y + 20, params.y);
        touch(window, MotionEvent.ACTION_MOVE, -1750, 220);
        // The next move counts from the last event, not from the down: 50 px right of the clamped
        // margin gives margin + 50.
        assertEquals(margin + 50, params.x);
        touch(window, MotionEvent.ACTION_UP, -1750, 220);
        assertEquals(screenWidth - params.width - margin, params.x);
        assertEquals(y + 20, params.y);
        // Movement after the down makes the up a drag, so no activity is started.
        assertNull("a drag is no tap", shadowOf(activity.getApplication()).getNextStartedActivity());

        engine.onUserLeaveOrReturn(1);
        assertTrue(windows().isEmpty());
        engine.onUserLeaveOrReturn(0);
        assertEquals(1, windows().size());
        engine.leaveRoom();
        // Leaving the room removes the window even while the app is in the background.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void windowSwitchesBetweenSmallAndBigMode() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        createRoom();
        room.await("room");
        engine.onUserLeaveOrReturn(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        int width = params.width;
        int height = params.height;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int margin = Tool.get_dp(24);

        // The mode changes below update the very layout params read above, as the asserts on
        // params show.
        BeeFloatingWindowService service = BeeFloatingWindowService.getInstance(activity);
        service.enterSmallMode();
        int smallHeight = (int) (screenHeight * 0.3f);
        // Small mode sets the height to 30% of the screen and keeps the current aspect ratio: on a
        // 470 px high screen at 1 px per dp, the window is 141 px high and (int)(141 × 118 / 166)
        // = 100 px wide.
        int smallWidth = (int) ((float) smallHeight * width / height);
        assertEquals(smallHeight, params.height);
        assertEquals(smallWidth, params.width);
        assertEquals(screenWidth - params.width - margin, params.x);
        // Both modes anchor the window to the bottom-right corner, one margin in from each edge.
        assertEquals(screenHeight - params.height - margin, params.y);

        service.enterBigMode();
        // Big mode is exactly twice the small size in each direction, for example 200 by 282 px
        // with the numbers above.
        assertEquals(2 * smallWidth, params.width);
        assertEquals(2 * smallHeight, params.height);
        assertEquals(screenWidth - params.width - margin, params.x);
        assertEquals(screenHeight - params.height - margin, params.y);
    }
}
