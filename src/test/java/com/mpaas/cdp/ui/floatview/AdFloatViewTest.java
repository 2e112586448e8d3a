/*
 * Tests AdFloatView inside a Robolectric activity. After init the view sits in the activity's
 * content view at the space's width and height and reports one show. A drag moves it with the
 * finger, and on release it slides to the nearer horizontal edge. A drag downward stops at a
 * padding above the bottom, a tap opens the object's action URL and reports a click, and a context
 * that is not an activity is refused. Reports are read from AdSpaceBehaviorManager's shared
 * feedback list.
 */
package com.mpaas.cdp.ui.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.AdFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFloatViewTest {
    /**
     * The singleton's list outlives each test, so a test that checks its exact content clears it
     * first.
     */
    private final List<String> reports = AdSpaceBehaviorManager.getInstance().getFeedbacks();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the touched view. Each event is followed by 50 ms of
        // main-looper time so that the layout and animation steps it posts can run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void showsAtItsSizeDragsSnapsToTheNearerEdgeAndOpensOnTap() throws Exception {
        reports.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpaceInfo spaceInfo = AdFixtures.space("FLOAT");
        spaceInfo.width = 120;
        spaceInfo.height = 150;
        spaceInfo.location = "RIGHT_MIDDLE";
        SpaceObjectInfo info = AdFixtures.object(100, 100);
        AdFloatView floatView = new AdFloatView(activity);
        // The bitmap map, keyed by hrefUrl, supplies the image, so the view has its content
        // without loading the file.
        floatView.init("trace", spaceInfo, info,
                Collections.singletonMap(info.hrefUrl, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertSame(activity.findViewById(android.R.id.content), floatView.getParent());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatView.getLayoutParams();
        assertEquals(120, lp.width);
        assertEquals(150, lp.height);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // RIGHT_MIDDLE places the view against the right edge: a left margin of screen width −
        // 120.
        assertEquals(screenWidth - 120, lp.leftMargin);
        assertEquals(Collections.singletonList("AdShow FLOAT o1"), reports);

        // dragged left until its middle is left of the screen's middle: on release it slides to the left edge
        View image = floatView.getChildAt(0);
        int top = lp.topMargin;
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        // The finger moves by (−120, −40), and both margins follow by the same amounts.
        touch(image, MotionEvent.ACTION_MOVE, 50 - 120, 50 - 40);
        assertEquals(screenWidth - 240, lp.leftMargin);
        assertEquals(top - 40, lp.topMargin);
        touch(image, MotionEvent.ACTION_UP, 50 - 120, 50 - 40);
        // 600 ms lets the slide finish. On the default 320-pixel-wide screen, for example, the
        // view's middle is at 320 − 240 + 60 = 140, left of 160, so it ends at the left edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).leftMargin);
        // A drag reports nothing, so the show remains the only report.
        assertEquals(1, reports.size());

        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        // A down and an up with no move between them count as a tap.
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://ad.example/landing", opened.getDataString());
        assertEquals(Arrays.asList("AdShow FLOAT o1", "AdClick FLOAT o1"), reports);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aDragDownStopsItsBottomPaddingInDpAboveTheBottom() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpaceInfo spaceInfo = AdFixtures.space("FLOAT");
        spaceInfo.width = 120;
        spaceInfo.height = 150;
        SpaceObjectInfo info = AdFixtures.object(100, 100);
        AdFloatView floatView = new AdFloatView(activity);
        floatView.init("trace", spaceInfo, info,
                Collections.singletonMap(info.hrefUrl, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View image = floatView.getChildAt(0);
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        // A move far below the screen shows that the top margin is clamped rather than following
        // the finger.
        touch(image, MotionEvent.ACTION_MOVE, 50, 5000);
        // 80 dp at density 2
        int contentHeight = activity.findViewById(android.R.id.content).getHeight();
        assertEquals(contentHeight - 150 - 160, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).topMargin);
    }

    @Test
    public void needsAnActivity() throws Exception {
        try {
            // An application context makes init throw IllegalArgumentException before anything is
            // shown.
            new AdFloatView(RuntimeEnvironment.getApplication()).init("trace", AdFixtures.space("FLOAT"),
                    AdFixtures.object(100, 100), null);
            fail("a float view lives in an activity");
        } catch (IllegalArgumentException expected) {
        }
    }
}
