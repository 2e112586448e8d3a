/*
 * Exercises three monitors that each report an int to a listener, collected in the shared events
 * list: the phone-call monitor, the leave/return hint monitor and the network monitor. setUp gives
 * ContextUtility the application and tearDown clears it, because that context is static and would
 * otherwise carry into the next test. Each test checks the reported sequence, then stops the
 * monitor or drops the context and checks that nothing more arrives.
 */
package com.alipay.mobile.artvc.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    private Application app;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtility.setContext(app);
    }

    @After
    public void tearDown() {
        ContextUtility.setContext(null);
    }

    @Test
    public void phoneCallStatesAreReportedAsInterrupts() {
        InterruptMonitor monitor = new InterruptMonitor();
        monitor.setListener(events::add);
        monitor.startMonitor();
        // The monitor starts listening only at the first phone-state broadcast, and idling the
        // main looper delivers it.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then off-hook report ITRP_TYPE_PHONE_ING and ITRP_TYPE_PHONE_ON;
        // isOnPhoneCall is static and follows the latest state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(InterruptMonitor.isOnPhoneCall());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(InterruptMonitor.isOnPhoneCall());
        // the listener reports the current (idle) state when it is attached
        assertEquals(List.of(InterruptMonitor.ITRP_TYPE_PHONE_OFF, InterruptMonitor.ITRP_TYPE_PHONE_ING, InterruptMonitor.ITRP_TYPE_PHONE_ON,
                InterruptMonitor.ITRP_TYPE_PHONE_OFF), events);

        monitor.stopMonitor();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Four is the report made on attach plus the three state changes; the off-hook after
        // stopMonitor adds nothing.
        assertEquals("no events after stop", 4, events.size());
    }

    @Test
    public void leaveAndReturnReachEveryListenerOnlyWithAContext() {
        UserLeaveHintMonitor monitor = new UserLeaveHintMonitor();
        monitor.setListener(events::add);
        // The same method reference is registered twice and each registration is called, so one
        // leave yields 0, 0 and one return yields 1, 1.
        monitor.setListener(events::add);
        monitor.onUserLeaveOrRetrun(UserLeaveHintMonitor.USER_LEAVE);
        monitor.onUserLeaveOrRetrun(UserLeaveHintMonitor.USER_RETURN);
        assertEquals(List.of(0, 0, 1, 1), events);

        // With no context set, the hint reaches no listener, so the count stays at four.
        ContextUtility.setContext(null);
        monitor.onUserLeaveOrRetrun(UserLeaveHintMonitor.USER_LEAVE);
        assertEquals(4, events.size());
    }

    @Test
    public void networkChangesAreReportedAsConnectionTypes() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network monitor takes its context and listener directly rather than reading them
        // from ContextUtility.
        NetMonitor monitor = new NetMonitor(app, events::add);
        monitor.startMonitor();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No active network at all is reported as TYPE_NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AppCommonUtility.TYPE_WIFI, AppCommonUtility.TYPE_MOBILE, AppCommonUtility.TYPE_NONE), events);

        monitor.stopMonitor();
        // A broadcast after stopMonitor is not reported, so the three earlier reports stay the
        // only ones.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events.size());
    }
}
