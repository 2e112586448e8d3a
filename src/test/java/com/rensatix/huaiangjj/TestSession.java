package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mpaas.nebula.adapter.api.H5Activity;
import com.rensatix.huaiangjj.databinding.ActivityLoginBinding;
import com.rensatix.huaiangjj.databinding.ActivityMainBinding;
import com.rensatix.huaiangjj.utils.PhotoUtils;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A session on the program: signs in through the login screen as a person does, opens tabs, waits for replies and reads the screens opened. */
public final class TestSession {
    /** The gateway's users: one account and one loan; two loans and no account; one account and no loan. */
    public static final String ONE_LOAN = "320802198503120029", TWO_LOANS = "320811198001010010", NO_LOAN = "320812199002020027";

    public static void signIn(TestGateway gateway, String id) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityLoginBinding screen = login.mRootView;
        String device = PhotoUtils.getDeviceId(RuntimeEnvironment.getApplication());
        until(() -> gateway.server.captchaFor(device) != null);
        screen.idCardNum.setText(id);
        screen.passwordEt.setText("Abc12345!");
        screen.yzmEt.setText(gateway.server.captchaFor(device));
        screen.cbXy.setChecked(true);
        screen.passwordLogin.performClick();
        until(login::isFinishing);
        assertTrue(!TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization()));
        shadowOf(login).getNextStartedActivity();
    }

    /** Starts the main screen, opens the tab at the index (0 home .. 3 "my") and returns its fragment. */
    public static <F extends Fragment> F tab(ActivityController<MainActivity> main, int index, Class<F> type) {
        main.setup();
        ActivityMainBinding bar = main.get().mRootView;
        new View[]{bar.homeRb1, bar.homeRb2, bar.homeRb4, bar.homeRb5}[index].performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    public static <F extends Fragment> F tab(int index, Class<F> type) {
        return tab(Robolectric.buildActivity(MainActivity.class), index, type);
    }

    /** Lets replies arrive and runs what they post to the main thread (and its clock, for animations), until the condition holds (at most ten seconds). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The latest toast, after the main thread has shown what was posted to it. */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button with the text in the latest dialog shown. */
    public static void press(String text) {
        assertTrue(text + " in no dialog", find(text) != null && find(text).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The view with the text in the latest dialog, if that dialog is showing. */
    public static View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The text of the TextView with the id inside the view (a row, a card). */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Offers a newer release: the update check answers the version, and its apk of the size is served on loopback until the server returned is stopped. */
    public static HttpServer release(String version, int size) throws IOException {
        HttpServer releases = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        releases.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[size]);
            }
        });
        releases.start();
        System.setProperty("mpaas.upgrade.version", version);
        System.setProperty("mpaas.upgrade.url", "http://127.0.0.1:" + releases.getAddress().getPort() + "/app.apk");
        return releases;
    }

    /** Sets the connection the device reports as active (null: none, the device is offline). */
    public static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** A tap after the one-second guard against double taps has passed; earlier messages are cleared. */
    public static void tap(View button) {
        ShadowToast.reset();
        button.setTag(R.id.single_click_time_tag, null);
        button.performClick();
    }

    /** The next screen started, by class name. */
    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The address of the H5 page started next (offline app id and page url); fails if another screen or none was started. */
    public static String nextH5Page() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next == null ? null : next.getComponent().getClassName());
        return next.getBundleExtra("params").getString("url");
    }
}
