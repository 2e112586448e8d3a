/*
 * Tests NormalSplash, the splash ad shown over an activity. A CLOSE_AFTER_MOMENT behavior with a
 * seconds count starts a skip countdown from the moment the splash is shown. The countdown ticks
 * once a second, and at zero it finishes the activity, reports a close and calls onClose. Without
 * that behavior the skip text has no number and nothing closes by itself until skip is tapped. A
 * tap on the splash reports a click and finishes the activity if onJump returns true; otherwise it
 * takes the close path. The callback records every call into callbacks.
 */
package com.mpaas.cdp.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.AdFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NormalSplashTest {
    /**
     * Shared across tests through the singleton, so setUp clears it.
     */
    private final List<String> reports = AdSpaceBehaviorManager.getInstance().getFeedbacks();
    private final List<String> callbacks = new ArrayList<>();
    private Activity activity;
    /**
     * The value onJump returns, which decides whether a tap jumps or closes.
     */
    private boolean jumpAllowed;

    @Before
    public void setUp() {
        reports.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A count of zero or less adds no behavior, so the splash has no countdown.
     */
    private static SpaceObjectInfo closingAfter(int closeAfterSeconds) throws Exception {
        SpaceObjectInfo info = AdFixtures.object(300, 500);
        if (closeAfterSeconds > 0) {
            SpaceObjectBehavior behavior = new SpaceObjectBehavior();
            behavior.behavior = CdpConstant.BEHAVIOR_CLOSE_AFTER_MOMENT;
            behavior.showTimes = closeAfterSeconds;
            info.behaviors = Collections.singletonList(behavior);
        }
        return info;
    }

    private NormalSplash show(int closeAfterSeconds) throws Exception {
        // The callback is set before the splash is shown, so that no close or jump can happen
        // without it being recorded.
        NormalSplash splash = new NormalSplash(activity, AdFixtures.space("SPLASH"), closingAfter(closeAfterSeconds));
        splash.setSplashCallback(new NormalSplash.ISplashCallback() {
            @Override
            public boolean onJump(SpaceInfo spaceInfo) {
                callbacks.add("jump " + spaceInfo.spaceCode);
                return jumpAllowed;
            }

            @Override
            public void onClose(SpaceInfo spaceInfo) {
                callbacks.add("close " + spaceInfo.spaceCode);
            }
        });
        AdFixtures.waitUntilShown(splash);
        return splash;
    }

    /**
     * The skip control is taken as the splash's first TextView child.
     */
    private static TextView skip(NormalSplash splash) {
        for (int i = 0; i < splash.getChildCount(); i++) {
            if (splash.getChildAt(i) instanceof TextView) {
                return (TextView) splash.getChildAt(i);
            }
        }
        throw new AssertionError("no skip text");
    }

    @Test
    public void countsDownAndClosesByItself() throws Exception {
        NormalSplash splash = show(3);
        assertEquals(Collections.singletonList("AdShow SPLASH o1"), reports);
        // The skip text carries the seconds left, starting from the behavior's count.
        assertEquals("跳过 3", skip(splash).getText().toString());
        // each tick comes a second after the last one ran (the UI clock adds a few ms a frame)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("跳过 2", skip(splash).getText().toString());
        assertFalse(activity.isFinishing());
        // Another 2100 ms brings two more ticks, reaching 0. That closes the splash: the activity
        // finishes, a close is reported and onClose is called once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("跳过 0", skip(splash).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("AdShow SPLASH o1", "AdClose SPLASH o1"), reports);
        assertEquals(Collections.singletonList("close SPLASH"), callbacks);
    }

    @Test
    public void countsDownFromWhenItShows() throws Exception {
        NormalSplash splash = new NormalSplash(activity, AdFixtures.space("SPLASH"), closingAfter(3));
        // the content takes as long as the countdown to load
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        AdFixtures.waitUntilShown(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("跳过 2", skip(splash).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skipClosesAndWithoutATimeThereIsNoCountdown() throws Exception {
        NormalSplash splash = show(0);
        assertEquals("跳过", skip(splash).getText().toString());
        // With no time given, 10 s pass without any close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.isFinishing());
        skip(splash).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("AdShow SPLASH o1", "AdClose SPLASH o1"), reports);
        assertEquals(Collections.singletonList("close SPLASH"), callbacks);
    }

    @Test
    public void aTapJumpsWhenTheAppTakesItAndClosesWhenNot() throws Exception {
        jumpAllowed = true;
        // onJump returns true, so the tap finishes the activity with a click report and no close
        // callback.
        show(5).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("AdShow SPLASH o1", "AdClick SPLASH o1"), reports);
        assertEquals(Collections.singletonList("jump SPLASH"), callbacks);

        reports.clear();
        callbacks.clear();
        jumpAllowed = false;
        // The previous activity is finishing, so the second splash needs a fresh one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onJump returns false, so the tap falls back to the close path: a close report, and
        // onJump followed by onClose.
        show(5).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("AdShow SPLASH o1", "AdClose SPLASH o1"), reports);
        assertEquals(Arrays.asList("jump SPLASH", "close SPLASH"), callbacks);
    }
}
