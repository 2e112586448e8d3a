/*
 * Checks the launcher's one-second routing against a manual clock. Before each build, RxJava's
 * computation scheduler is replaced with a TestScheduler. launch then advances the clock to just
 * under one second and then to exactly one second, and reads the next started activity from the
 * launched screen. The welcome flag written to shared preferences on the first launch is what
 * sends the second launch to the main screen.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The launcher routes after one second: the welcome screen on the first launch, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * One clock is shared by every launch in a test, and time moves only when advanceTimeBy is
     * called.
     */
    private final TestScheduler timer = new TestScheduler();

    @Before
    public void controlTimer() {
        // This is installed before any activity is built, so the launcher's delay is scheduled on
        // the manual clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
    }

    @After
    public void reset() {
        // Restores the default schedulers so that other tests run in real time.
        RxJavaPlugins.reset();
    }

    private Intent launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // At 999 ms nothing has started yet, which shows the route waits the full second.
        timer.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        timer.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsWelcomeOnceThenMain() {
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(SpUtils.getSpBoolean(WelcomeActivity.class.getSimpleName()));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
