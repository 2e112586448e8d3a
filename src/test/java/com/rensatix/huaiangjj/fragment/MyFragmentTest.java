/*
 * Checks the "my" tab at index 3 through TestSession, both signed out and signed in. Signed out,
 * each protected entry opens LoginActivity, and clear cache also resets the welcome flag in shared
 * preferences. Signed in, the entries open their pages, and logout clears the token and restores
 * the signed-out header. The update tests either set the newest version through a system property
 * or start a local release server. Both the update check and the hotline need a granted permission
 * before they act, and permissions are granted on the application shadow.
 */
package com.rensatix.huaiangjj.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.activity.WelcomeActivity;
import com.rensatix.huaiangjj.databinding.FragmentMyBinding;
import com.rensatix.huaiangjj.utils.SpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "my" tab: its entries signed out and in, clear cache, version, update check with its dialogs, the hotline, logout. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    @Rule
    public TestGateway gateway = new TestGateway();
    /**
     * The application shadow is where permissions are granted and where started activities are
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        App.cleanLoginState();
    }

    @After
    public void noRelease() {
        // System properties are global to the JVM, so clearing them keeps one test's release
        // settings from reaching another.
        System.clearProperty("mpaas.upgrade.version");
        System.clearProperty("mpaas.upgrade.url");
    }

    @Test
    public void signedOutEntriesLeadToLoginAndClearCacheResetsTheWelcome() {
        FragmentMyBinding my = TestSession.tab(3, MyFragment.class).mRootView;
        assertEquals("登录/注册", my.loginTv.getText().toString());
        assertEquals(View.GONE, my.outLogin.getVisibility());
        // The version line reads 1.0.0, the same value used below as the newest release.
        assertEquals("1.0.0", my.versionTv.getText().toString());
        // Each of these six entries needs a login, so signed out every one opens LoginActivity.
        for (View entry : new View[]{my.settingLl, my.myMessageSet, my.myMoneyRsult, my.passwordManager, my.yjfkLl, my.userInfoLl}) {
            entry.performClick();
            assertEquals(LoginActivity.class.getName(), TestSession.nextScreen());
        }
        // The welcome flag is set first so the clear can be seen to reset it; with it false, the
        // next launch goes to the welcome screen.
        SpUtils.putSpBoolean(WelcomeActivity.class.getSimpleName(), true);
        my.qlhcLl.performClick();
        assertEquals("清理成功", TestSession.toast());
        assertFalse(SpUtils.getSpBoolean(WelcomeActivity.class.getSimpleName()));
    }

    @Test
    public void signedInEntriesOpenTheirPagesAndLogoutSignsOut() {
        TestSession.signIn(gateway, TestSession.ONE_LOAN);
        FragmentMyBinding my = TestSession.tab(3, MyFragment.class).mRootView;
        // The signed-in name is shown masked after its first character.
        assertEquals("张*", my.loginTv.getText().toString());
        my.settingLl.performClick();
        assertEquals("/index.html#accountOverview", TestSession.nextH5Page());
        my.myMessageSet.performClick();
        assertEquals("/index.html#myTask", TestSession.nextH5Page());
        my.myMoneyRsult.performClick();
        assertEquals("/index.html#fundResultQuery", TestSession.nextH5Page());
        my.passwordManager.performClick();
        assertEquals("/index.html#loginPwdModify", TestSession.nextH5Page());
        my.yjfkLl.performClick();
        // Signed in, the feedback entry opens no new screen.
        assertEquals(null, TestSession.nextScreen());
        my.outLogin.performClick();
        // Logout clears the authorization token held in AppUserInfo.
        assertTrue(TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization()));
        assertEquals("登录/注册", my.loginTv.getText().toString());
        assertEquals(View.GONE, my.outLogin.getVisibility());
    }

    @Test
    public void updateNeedsStorageThenSaysLatest() {
        FragmentMyBinding my = TestSession.tab(3, MyFragment.class).mRootView;
        my.updateLl.performClick();
        // Without storage permission the check stops at this toast.
        assertEquals("请授予存储权限后再检查更新", TestSession.toast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the newest version equal to the installed 1.0.0, the check reports that the app is
        // current.
        System.setProperty("mpaas.upgrade.version", "1.0.0");
        TestSession.tap(my.updateLl);
        assertEquals("当前已是最新版本", TestSession.toast());
    }

    @Test
    public void newerReleaseIsDownloadedAndOffersInstall() throws Exception {
        // The release server offers version 1.1.0 with a 65536-byte package, newer than the
        // installed 1.0.0.
        HttpServer releases = TestSession.release("1.1.0", 65536);
        try {
            FragmentMyBinding my = TestSession.tab(3, MyFragment.class).mRootView;
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            my.updateLl.performClick();
            // Pressing the upgrade button starts the download, and the install button appears only
            // when it finishes, hence the wait.
            TestSession.press("升级");
            TestSession.until(() -> TestSession.find("安装") != null);
            TestSession.press("安装");
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The length of the file handed to the installer matches the served size, so the whole
            // package was written.
            assertEquals(65536, new java.io.File(install.getData().getPath()).length());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            releases.stop(0);
        }
    }

    @Test
    public void hotlineNeedsThePhonePermissionThenAsksBeforeDialling() {
        FragmentMyBinding my = TestSession.tab(3, MyFragment.class).mRootView;
        my.callPhoneLl.performClick();
        // Without CALL_PHONE the hotline stops at this toast.
        assertEquals("请授予存储权限后再检查更新", TestSession.toast());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSession.tap(my.callPhoneLl);
        // Cancel closes the confirmation without dialling.
        TestSession.press("取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSession.tap(my.callPhoneLl);
        TestSession.press("确定");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Confirming places a direct call to 12345 with ACTION_CALL, rather than opening the
        // dialer with ACTION_DIAL.
        assertEquals("tel:12345", dial.getDataString());
    }
}
