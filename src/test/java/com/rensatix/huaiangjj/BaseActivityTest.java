package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.rensatix.huaiangjj.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The loading dialog of every screen: shown once, not cancelable, gone on dismiss and with the screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void loadingDialogBlocksUntilDismissed() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity screen = controller.get();
        screen.showLoadingBaseDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.showLoadingBaseDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(shadowOf(loading).isCancelable());
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        screen.dismissLoadingBaseDialog();
        assertFalse(loading.isShowing());
        screen.showLoadingBaseDialog();
        controller.destroy();
        assertFalse(loading.isShowing());
    }
}
