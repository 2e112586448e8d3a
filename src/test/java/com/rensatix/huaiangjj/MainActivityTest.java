package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.alipay.mobile.antui.dialog.AUNoticeDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: four tabs that switch fragments, and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signedOut() {
        App.cleanLoginState();
    }

    @After
    public void noRelease() {
        System.clearProperty("mpaas.upgrade.version");
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    private static void assertTab(MainActivity main, LinearLayout tab, int selectedIcon, Class<?> fragment) {
        assertEquals(fragment, shown(main).getClass());
        ImageView icon = (ImageView) tab.getChildAt(0);
        assertEquals(selectedIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), ((TextView) tab.getChildAt(1)).getCurrentTextColor());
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
    public void signedOutTaskRowOpensLoginOnceForADoubleTap() {
        MainActivity main = start();
        main.mRootView.homeRb2.performClick();
        ShadowLooper.idleMainLooper();
        View row = ((TqFragment) shown(main)).mRootView.xwxxRl.getChildAt(0);
        row.performClick();
        row.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startupCheckOffersANewerReleaseWhenStorageIsGranted() {
        System.setProperty("mpaas.upgrade.version", "99.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertTrue(upgradeDialog().isShowing());
    }

    /** The upgrade dialog shown at start, or null. */
    private static Dialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AUNoticeDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startupCheckIsSkippedWhenStorageIsDenied() {
        System.setProperty("mpaas.upgrade.version", "99.0");
        start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(null, upgradeDialog());
    }
}
