/*
 * Opens offline-package pages through OfflineUtils and reads back where each call led. Before each
 * test a container activity is built so that the app's start loads the package, and the test waits
 * for the update log line. opened reads the next started intent and returns "login" for
 * LoginActivity, or otherwise the address the container would load. Signed out, the login-checked
 * helpers open the login page, while goH5WithParamNoLogin opens its page. Signed in, each page
 * carries its parameters after the page name.
 */
package com.rensatix.huaiangjj.h5utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.mpaas.nebula.adapter.api.H5Activity;
import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.dao.H5Bean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Pages of the offline package, opened in the container behind the login check where asked. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUtilsTest {
    /** App's start loads the offline package and asks for its update on a thread. */
    @Before
    public void startWithThePackageLoaded() throws InterruptedException {
        // Clearing the login state first matters, because the login-checked helpers decide from
        // the stored token.
        App.cleanLoginState();
        Robolectric.buildActivity(H5Activity.class).setup();
        // Polls up to 500 times at 10 ms, about five seconds, for the update log; the tests read
        // that log and need the package loaded.
        for (int i = 0; i < 500 && !updateAsked(); i++) {
            Thread.sleep(10);
        }
    }

    private static boolean updateAsked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MPNebula")) {
            // Only messages that start with "update " count as the package update having been
            // asked for.
            if (item.msg.startsWith("update ")) {
                return true;
            }
        }
        return false;
    }

    /** The url the next page was opened with, or null when none was; the login page as "login". */
    private static String opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            return "login";
        }
        Bundle params = intent.getBundleExtra("params");
        // Every page must be opened with sp set, and with es and sd cleared, in its params bundle.
        assertTrue(params.getBoolean("sp") && !params.getBoolean("es") && !params.getBoolean("sd"));
        // The activity is built but not set up, which is enough to ask which address the intent
        // would load.
        return Robolectric.buildActivity(H5Activity.class, intent).get().getAddress();
    }

    @Test
    public void startUpdatesTheLoadedPackageWhosePagesOpen() {
        // The first MPNebula line reports the loaded package version as already the newest.
        assertEquals("update 00051700: 1.0.5.7 is the newest", ShadowLog.getLogsForTag("MPNebula").get(0).msg);
        OfflineUtils.goToH5("news");
        // A bare page name becomes a fragment of the package's index.html, while a name ending in
        // .html is opened as its own file.
        assertEquals("00051700/index.html#news", opened());
        OfflineUtils.goToH5("building.html");
        assertEquals("00051700/building.html", opened());
    }

    @Test
    public void pagesThatNeedLoginOpenTheLoginPageWhenSignedOut() {
        OfflineUtils.goToH5Login("loan");
        assertEquals("login", opened());
        OfflineUtils.goH5WithParam(true, "task", Arrays.asList(new H5Bean("id", "7")));
        assertEquals("login", opened());
        // goAgreementHs also requires a login when it is asked for one.
        OfflineUtils.goAgreementHs(true, "agreement", "3", "type");
        assertEquals("login", opened());
        OfflineUtils.goH5WithParamNoLogin(true, "guide", Arrays.asList(new H5Bean("id", "7")));
        // Parameters follow the page name as a query after the fragment.
        assertEquals("00051700/index.html#guide?id=7", opened());
    }

    @Test
    public void signedInPagesCarryTheirParameters() {
        AppUserInfo.getInstance().getAppUserBean().setAuthorization("token");
        OfflineUtils.goToH5Login("loan");
        assertEquals("00051700/index.html#loan", opened());
        OfflineUtils.goH5WithParam(true, "task", Arrays.asList(new H5Bean("id", "7"), new H5Bean("state", "1")));
        assertEquals("00051700/index.html#task?id=7&state=1", opened());
        OfflineUtils.goAgreementHs(true, "agreement", "3", "type");
        // goAgreementHs takes the value before the key, so "3" and "type" give type=3.
        assertEquals("00051700/index.html#agreement?type=3", opened());
        // No call fell back for lack of a loaded package.
        assertFalse(ShadowLog.getLogsForTag("MPNebula").stream().anyMatch(item -> item.msg.startsWith("no offline package")));
    }
}
