/*
 * Launches the app from its launcher intent and follows the chain of screens by taking each
 * started intent and building that activity in turn. Waiting uses real sleeps together with
 * advancing the main looper's clock, so that both background replies and timers posted to the main
 * thread progress. The gateway url is set as a system property before the first screen and cleared
 * afterwards. The final screen's decor view is drawn in native graphics mode at a fixed 360x720
 * dp, xhdpi size and written as a PNG.
 */
package com.rensatix.huaiangjj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alipay.mobile.framework.service.common.RpcService;
import com.rensatix.huaiangjj.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import gateway.GatewayServer;

/**
 * The start command (README "Start the program"): starts the program under Robolectric as the
 * launcher does, against the gateway stand-in on loopback, lets the start timer run, follows each
 * screen the program opens (tapping through the first-launch welcome) and draws the screen it
 * reaches to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Loads the canned replies from the data file; start(0) binds a free port and returns it.
        GatewayServer gateway = new GatewayServer(new File("stubs/gateway/gateway-data.json"));
        System.setProperty(RpcService.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + gateway.start(0) + "/mgw.htm");
        try {
            Activity screen = Robolectric.buildActivity(StartActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // The start screen opens its successor only after its timer fires, hence the wait
            // rather than a plain idle.
            Intent next = waitForNext(screen);
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // welcome_enter exists only on the first-launch welcome screen; any other screen has
            // no such view and is taken as the final one.
            View enter = screen.findViewById(R.id.welcome_enter);
            if (enter != null) {
                enter.performClick();
                next = waitForNext(screen);
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            // Three seconds of real and looper time let the reached screen load its content before
            // it is drawn.
            run(3000);
            File png = new File("target/screenshots/main.png");
            png.getParentFile().mkdirs();
            View window = screen.getWindow().getDecorView();
            // At xhdpi (2 px per dp) the configured 360x720 dp screen is 720x1440 px.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot " + png.getAbsolutePath());
        } finally {
            // Runs even when a wait fails, so the port is released and later tests see no gateway
            // url.
            gateway.stop();
            System.clearProperty(RpcService.GATEWAY_URL_PROPERTY);
        }
    }

    /** Runs the main looper until the screen starts another one, for at most five seconds. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        Intent next = null;
        // Up to 500 rounds of 10 ms, about five seconds, checking for a started intent after each
        // round.
        for (int i = 0; i < 500 && next == null; i++) {
            run(10);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(screen.getClass().getSimpleName() + " opened no screen", next);
        return next;
    }

    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 10 ms of real time and then advances the looper clock by 10 ms, so that
        // delayed messages fire in step; for example, 3000 ms gives about 300 steps.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a class that is not an Activity fails later in buildActivity.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
