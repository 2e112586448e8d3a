/*
 * Drives MainActivity under Robolectric: start() builds and sets up the activity, then idles the
 * main looper so that posted work runs before any assertion. shown() and assertTab() read the
 * fragment manager and the four tab bars to check which fragment is visible and which tab is
 * coloured. The upgrade tests pass the release version, and for the download a url, through system
 * properties, then grant or withhold storage permission. They find dialogs by their exact text
 * through dialogShowing().
 */
package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.rensatix.huaiangjj.fragment.DkFragment;
import com.rensatix.huaiangjj.fragment.HomeFragment;
import com.rensatix.huaiangjj.fragment.MyFragment;
import com.rensatix.huaiangjj.fragment.TqFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import com.sun.net.httpserver.HttpServer;

/** The main screen: four tabs that switch fragments, the update check at start and its download. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signedOut() {
        // Each test begins signed out, so the tab rows behave as for a visitor (see the double-tap
        // test).
        App.cleanLoginState();
    }

    @After
    public void noRelease() {
        // Tests set the release version directly or through TestSession.release(). Clearing it
        // here keeps one test's release out of the next test's startup check.
        System.clearProperty("mpaas.upgrade.version");
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() only reaches resume, so this runs the messages the activity posted to the main
        // thread.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Returns the single fragment that is not hidden, or null if every one is hidden; assertTab()
     * then fails with a NullPointerException.
     */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // A second non-hidden fragment fails here, because visible is already set; this
                // enforces that only one tab's fragment is shown.
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    private static void assertTab(MainActivity main, LinearLayout tab, int selectedIcon, Class<?> fragment) {
        assertEquals(fragment, shown(main).getClass());
        ImageView icon = (ImageView) tab.getChildAt(0);
        // The icon's drawable must have been created from the tab's selected mipmap resource, such
        // as icon_sy_ for the home tab.
        assertEquals(selectedIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        // The four tab bars in order. Every bar other than the chosen one must show its label in
        // the unselected grey.
        for (LinearLayout other : new LinearLayout[]{main.mRootView.homeRb1, main.mRootView.homeRb2, main.mRootView.homeRb4, main.mRootView.homeRb5}) {
            if (other != tab) {
                assertEquals(ContextCompat.getColor(main, R.color.color_666666), ((TextView) other.getChildAt(1)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void tabsSwitchFragmentsAndHighlightTheirTab() {
        MainActivity main = start();
        assertTab(main, main.mRootView.homeRb1, R.mipmap.icon_sy_, HomeFragment.class);
        // Visits every tab and ends on home again, so switching back to a fragment already added
        // is covered too.
        main.mRootView.homeRb2.performClick();
        ShadowLooper.idleMainLooper();
        assertTab(main, main.mRootView.homeRb2, R.mipmap.icon_tq_, TqFragment.class);
        main.mRootView.homeRb4.performClick();
        ShadowLooper.idleMainLooper();
        assertTab(main, main.mRootView.homeRb4, R.mipmap.icon_dk_, DkFragment.class);
        main.mRootView.homeRb5.performClick();
        ShadowLooper.idleMainLooper();
        assertTab(main, main.mRootView.homeRb5, R.mipmap.icon_wd_, MyFragment.class);
        main.mRootView.homeRb1.performClick();
        ShadowLooper.idleMainLooper();
        assertTab(main, main.mRootView.homeRb1, R.mipmap.icon_sy_, HomeFragment.class);
    }

    @Test
    public void recreatedScreenShowsTheChosenTabAlone() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().mRootView.homeRb4.performClick();
        ShadowLooper.idleMainLooper();
        // recreate() runs the activity through teardown and creation again, as on a configuration
        // change.
        MainActivity main = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTab(main, main.mRootView.homeRb4, R.mipmap.icon_dk_, DkFragment.class);
        // Exactly two fragments are expected after recreation, and shown() has already checked
        // that only the DkFragment is visible.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void signedOutTaskRowOpensLoginOnceForADoubleTap() {
        MainActivity main = start();
        main.mRootView.homeRb2.performClick();
        ShadowLooper.idleMainLooper();
        View row = ((TqFragment) shown(main)).mRootView.xwxxRl.getChildAt(0);
        // Two taps in a row fall within the one-second double-tap guard, so only the first is
        // acted on.
        row.performClick();
        row.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity() removes the intent it returns, so a null here proves the second
        // tap started nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startupCheckOffersANewerReleaseWhenStorageIsGranted() {
        // Version 99.0 is taken to be newer than the installed one. No download url is set,
        // because this test only checks that the offer appears.
        System.setProperty("mpaas.upgrade.version", "99.0");
        // Without this grant the startup check is skipped (see the last test).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNotNull(dialogShowing(main(R.string.single_upgrade)));
    }

    @Test
    public void acceptedUpgradeIsDownloadedThenOfferedForInstall() throws Exception {
        // Serves a 4096-byte apk on a loopback port and sets both the version and url properties.
        // The finally block stops the server and clears the url; @After clears the version.
        HttpServer releases = TestSession.release("99.0", 4096);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            start();
            Dialog offer = dialogShowing(main(R.string.single_upgrade));
            // Taps the confirm button of the offer dialog, which starts the download.
            buttonOf(offer, main(R.string.upgrade)).performClick();
            File apk = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("99.0"));
            Dialog install = null;
            // The download completes off the main thread, so this polls for up to 500 rounds of 10
            // ms, idling the looper each round so the install dialog can be posted.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                install = dialogShowing(main(R.string.install_new));
            }
            // The stored file must hold every byte served; a short or failed download gives a
            // different length.
            assertEquals(4096, apk.length());
            assertFalse(offer.isShowing());
            // Identity comparison: the apk_path text joined with the file's path must be shown in
            // the same dialog as the install prompt.
            assertTrue(dialogShowing(main(R.string.apk_path) + apk.getPath()) == install);
        } finally {
            releases.stop(0);
            System.clearProperty("mpaas.upgrade.url");
        }
    }

    /**
     * Resolves a string resource through the application, so the expected texts follow the app's
     * resources.
     */
    private static String main(int string) {
        return RuntimeEnvironment.getApplication().getString(string);
    }

    /**
     * findViewsWithText matches substrings and ignores case, so several views may match; the last
     * one in traversal order is taken. With no match, views.get(-1) throws
     * IndexOutOfBoundsException and the test fails.
     */
    private static View buttonOf(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(views.size() - 1);
    }

    /** The showing dialog with a view that shows exactly text, or null. */
    private static Dialog dialogShowing(String text) {
        // getShownDialogs() still lists dialogs that were dismissed, so the check below also
        // requires isShowing().
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> views = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : views) {
                // The contentEquals filter discards substring matches; for example, searching for
                // the upgrade label must not return the single_upgrade title.
                if (dialog.isShowing() && text.contentEquals(((TextView) view).getText())) {
                    return dialog;
                }
            }
        }
        return null;
    }

    @Test
    public void startupCheckIsSkippedWhenStorageIsDenied() {
        System.setProperty("mpaas.upgrade.version", "99.0");
        start();
        // With no grant, the startup check shows the permissions toast instead of querying for a
        // release.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permissions), ShadowToast.getTextOfLatestToast());
        assertNull(dialogShowing(main(R.string.single_upgrade)));
    }
}
