/*
 * Tests StandardLayer, the ad layer that loads its content in the background and attaches itself
 * to the activity once loaded. The tests check that the content is sized from a screen share and
 * the image's aspect ratio. They also check that tapping the content opens the action URL, removes
 * the layer and reports a click, and that the close button removes the layer and reports a close.
 * Content with no room above it in the window is reported as shown and then removes itself. setUp
 * clears the shared feedback list and builds a fresh activity.
 */
package com.mpaas.cdp.ui.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.AdFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StandardLayerTest {
    /**
     * AdSpaceBehaviorManager's list is shared across tests, hence the clear in setUp.
     */
    private final List<String> reports = AdSpaceBehaviorManager.getInstance().getFeedbacks();
    private Activity activity;

    @Before
    public void setUp() {
        reports.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits until the background load has attached the layer, then lets posted layout work run for
     * 100 ms.
     */
    private StandardLayer show(SpaceObjectInfo info) throws Exception {
        StandardLayer layer = new StandardLayer(activity, AdFixtures.space("LAYER"), info);
        AdFixtures.waitUntilShown(layer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return layer;
    }

    @Test
    public void showsAtItsScreenShareAndATapOpensTheActionAndCloses() throws Exception {
        SpaceObjectInfo info = AdFixtures.object(200, 100);
        // A LAYER_SCREEN_PER of 0.5 makes the content half the screen's width. The 200x100 image
        // then sets its height to half of that width.
        info.bizExtInfo = Collections.singletonMap("LAYER_SCREEN_PER", "0.5");
        StandardLayer layer = show(info);
        int width = activity.getResources().getDisplayMetrics().widthPixels / 2;
        ViewGroup.LayoutParams content = layer.contentView.getLayoutParams();
        assertEquals(width, content.width);
        assertEquals(width / 2, content.height);
        assertEquals(Collections.singletonList("AdShow LAYER o1"), reports);

        // The click opens an ACTION_VIEW intent for the action URL, detaches the layer and adds a
        // click report after the show.
        layer.contentView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ad.example/landing", opened.getDataString());
        assertNull(layer.getParent());
        assertEquals(Arrays.asList("AdShow LAYER o1", "AdClick LAYER o1"), reports);
    }

    @Test
    public void theCloseButtonClosesAndContentWithNoRoomAboveClosesItself() throws Exception {
        StandardLayer layer = show(AdFixtures.object(200, 100));
        layer.closeBtn.performClick();
        assertNull(layer.getParent());
        assertEquals(Arrays.asList("AdShow LAYER o1", "AdClose LAYER o1"), reports);

        // in a full-screen window, content twice as tall as wide at full width leaves no room above it
        ActivityController<Activity> fullScreen = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so that the window is full screen from the start.
        fullScreen.get().setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        activity = fullScreen.setup().get();
        StandardLayer tall = new StandardLayer(activity, AdFixtures.space("LAYER"), AdFixtures.object(100, 200));
        // Waits for the third report, the tall layer's show. It comes even though that layer then
        // closes itself.
        AdFixtures.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reports.size() == 3;
            }
        });
        // Gives the self-close 100 ms to run. It adds no close report, so the show stays the last
        // of the three reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("AdShow LAYER o1", reports.get(2));
        assertNull(tall.getParent());
    }
}
