package com.mpaas.opensdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mpaas.opensdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LoginController controller = AlipayOpenAuthService.getInstance().getLoginController();

    @Before
    public void idle() {
        controller.clearUIAndStatus();
    }

    private AuthHelperActivity startSignIn() {
        controller.begin(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AuthHelperActivity.class, started).setup().get();
    }

    @Test
    public void waitingSignInShowsUntilCancel() {
        AuthHelperActivity activity = startSignIn();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(controller.isIdle());
    }

    @Test
    public void timeoutShowsItsMessage() {
        AuthHelperActivity activity = startSignIn();
        controller.timeOut();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutSignInClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(AuthHelperActivity.class).setup().get().isFinishing());
    }
}
