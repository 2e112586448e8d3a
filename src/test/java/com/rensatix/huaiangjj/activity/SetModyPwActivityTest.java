/*
 * Drives the password-change screen the way the login screen opens it, and checks what the user
 * sees at each step. open builds the activity with a password-login marker and the identity
 * extras. submit fills both password fields, taps the button and returns the latest toast, and
 * each test then waits on the dialogs shown. The two tests differ only in the mobile number, and
 * that alone decides whether the gateway accepts the change or refuses it with its message. Either
 * way the screen leaves for the login page, through the success dialog or through the back button.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.dao.SetModyBean;
import com.rensatix.huaiangjj.databinding.ActivitySetModyPwBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the initial password after a first password login: rules, face check, new password. */
@RunWith(RobolectricTestRunner.class)
public class SetModyPwActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    /** As LoginActivity opens it after a first login by password. */
    private static ActivityController<SetModyPwActivity> open(String mobile) {
        // The bean goes in under the key "LoginActivity" with logintype "0". The mobile is the
        // only extra the two tests vary.
        SetModyBean how = new SetModyBean();
        how.setLogintype("0");
        Intent intent = new Intent().putExtra("LoginActivity", how).putExtra("credNum", "320802199001010027")
                .putExtra("name", "赵六").putExtra("mobile", mobile);
        // setup runs create, start and resume, so the binding is ready to use when this returns.
        return Robolectric.buildActivity(SetModyPwActivity.class, intent).setup();
    }

    private static String submit(ActivitySetModyPwBinding view, String password, String again) throws InterruptedException {
        view.surePassword.setText(password);
        view.reSurePassword.setText(again);
        TestSession.tap(view.sureBt);
        // Idling the main looper runs the work the click handler posted, so the toast it shows
        // exists before it is read. If no new toast is shown, the last toast shown earlier in the
        // test is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordAfterTheFaceCheckLeadsBackToLogin() throws Exception {
        ActivityController<SetModyPwActivity> controller = open("13600002222");
        ActivitySetModyPwBinding view = controller.get().mRootView;
        // Two empty fields are equal, so this message comes from the length and character rule,
        // not from the match check.
        assertEquals("请输入8到16位数字与字母特殊符号组合密码", submit(view, "", ""));
        // Both entries pass the rule and differ only in the last character, so only the mismatch
        // check can refuse them.
        assertEquals("两次输入的新密码不一致", submit(view, "New0101!", "New0101?"));
        // A valid matching pair brings up a dialog, and the next line waits until it has closed.
        submit(view, "New0101!", "New0101!");
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The outcome dialog is found only after a pause and resume of the activity, so this cycle
        // must come before the wait.
        controller.pause().resume();
        // Waiting for a dialog that has sure_tv tells the outcome dialog apart from the one that
        // just closed.
        assertTrue(TestGateway.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("密码修改成功，请重新登录", ((TextView) done.findViewById(R.id.content_tv)).getText().toString());
        // Confirming starts LoginActivity and finishes this screen, so the user signs in again
        // with the new password.
        done.findViewById(R.id.sure_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedChangeShowsTheGatewayMessageAndStays() throws Exception {
        ActivityController<SetModyPwActivity> controller = open("13600009999");
        ActivitySetModyPwBinding view = controller.get().mRootView;
        // This is the same valid pair as in the first test; only the mobile passed to open
        // differs.
        submit(view, "New0101!", "New0101!");
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        controller.pause().resume();
        // The refusal is reported as a toast rather than a dialog, and the screen stays open.
        assertTrue(TestGateway.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("证件号码、姓名与手机号码不符", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        // Back also returns to the login page and finishes the screen, which is the user's way out
        // after a refused change.
        view.backBt.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
