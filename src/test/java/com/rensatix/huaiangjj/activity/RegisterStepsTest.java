/*
 * Opens each later registration screen directly, with a RegisterFirstBean in the intent.
 * controller builds that bean from a small JSON business block plus the ID number, way 1 and an
 * optional login password. The tests give each screen's password rules invalid and then valid
 * input, and check the toasts. They also check that the login password travels to the next screen,
 * and drive the transaction-password screen through its face check and submit. A pause and resume
 * moves that screen on after the dialog closes, and the verify-result and gateway-URL system
 * properties pick which branch is taken.
 */
package com.rensatix.huaiangjj.activity;

import static com.rensatix.huaiangjj.TestSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.framework.service.common.RpcService;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.databinding.ActivityJyPassBinding;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSetPassBinding;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSuccessBinding;
import com.rensatix.huaiangjj.utils.GsonUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The registration steps after the lookup: login password, transaction password and submit, done. */
@RunWith(RobolectricTestRunner.class)
public class RegisterStepsTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    /**
     * The verify result is a JVM-wide system property, cleared so a code set in one test cannot
     * reach the next.
     */
    @After
    public void faceVerifyBack() {
        System.clearProperty(ServiceFactory.RESULT_PROPERTY);
    }

    /** The lookup's answer as RegisterActivity hands it on. */
    private static <T extends Activity> T open(Class<T> screen, String id, String name, String password) {
        // Only the built activity is returned; tests that need lifecycle calls such as pause and
        // resume use controller instead.
        return controller(screen, id, name, password).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Class<T> screen, String id, String name, String password) {
        // The name is spliced into the JSON text as is, so it must contain no quote or backslash.
        RegisterFirstBean bean = GsonUtils.stringToObject("{\"data\":{\"business\":{\"name\":\"" + name + "\",\"mobile\":\"13987654321\"}}}", new RegisterFirstBean());
        bean.setZjhm(id);
        bean.setRegisteredWay("1");
        bean.setPassword(password);
        return Robolectric.buildActivity(screen, new Intent().putExtra("RegisterFirstBean", bean)).setup();
    }

    @Test
    public void loginPasswordMustBeStrongAndRepeated() throws Exception {
        RegisterSetPassActivity screen = open(RegisterSetPassActivity.class, "320803199207150048", "李四", null);
        ActivityRegisterSetPassBinding view = screen.mRootView;
        tap(view.passwordLogin);
        assertEquals("请输入8到16位数字与字母特殊符号组合密码", TestGateway.toast());
        // Letters and digits alone, as in Xyz98765, still fail the strength rule; adding a special
        // character, as in Xyz98765#, passes it.
        view.setPassword.setText("Xyz98765");
        tap(view.passwordLogin);
        assertEquals("请输入8到16位数字与字母特殊符号组合密码", TestGateway.toast());
        view.setPassword.setText("Xyz98765#");
        // The repeat field differs only in its last character, which is enough to give the
        // mismatch toast.
        view.surePassword.setText("Xyz98765!");
        tap(view.passwordLogin);
        assertEquals("两次密码输入不一致", TestGateway.toast());
        view.surePassword.setText("Xyz98765#");
        tap(view.passwordLogin);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterJyPassActivity.class.getName(), next.getComponent().getClassName());
        // The accepted password travels on in the same bean to the transaction-password screen.
        assertEquals("Xyz98765#", ((RegisterFirstBean) next.getSerializableExtra("RegisterFirstBean")).getPassword());
    }

    @Test
    public void transactionPasswordThenFaceCheckSubmitsTheRegistration() throws Exception {
        ActivityController<RegisterJyPassActivity> controller = controller(RegisterJyPassActivity.class, "320803199207150048", "李四", "Xyz98765#");
        RegisterJyPassActivity screen = controller.get();
        ActivityJyPassBinding view = screen.mRootView;
        // Five digits fail the six-digit rule. Then 135790 with a differing repeat fails the match
        // check.
        view.setJyPassword.setText("13579");
        tap(view.passwordLogin);
        assertEquals("请输入6位数字密码", TestGateway.toast());
        view.setJyPassword.setText("135790");
        view.sureJyPassword.setText("135791");
        tap(view.passwordLogin);
        assertEquals("两次密码输入不一致", TestGateway.toast());
        view.sureJyPassword.setText("135790");
        tap(view.passwordLogin);
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Once the dialog has closed the screen is still open; only after the pause and resume
        // does it submit, open the success screen and finish.
        assertFalse(screen.isFinishing());
        controller.pause().resume();
        assertTrue(TestGateway.until(screen::isFinishing));
        assertEquals(RegisterSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedFaceCheckSubmitsNothing() throws Exception {
        ActivityController<RegisterJyPassActivity> controller = controller(RegisterJyPassActivity.class, "320803199207150048", "李四", "Xyz98765#");
        controller.get().mRootView.setJyPassword.setText("135790");
        controller.get().mRootView.sureJyPassword.setText("135790");
        tap(controller.get().mRootView.passwordLogin);
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The gateway URL is pointed at port 1 only after the dialog closes. The call made on
        // resume therefore fails, showing the face-check-failed toast with nothing started.
        System.setProperty(RpcService.GATEWAY_URL_PROPERTY, "http://127.0.0.1:1/mgw.htm");
        controller.pause().resume();
        assertEquals("刷脸认证失败", TestGateway.toast());
        assertFalse(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void refusedSubmitShowsTheGatewayMessage() throws Exception {
        // With the verify result property set, the submit happens right after the tap without any
        // pause or resume. The gateway refuses this ID as already registered, and the screen stays
        // open.
        System.setProperty(ServiceFactory.RESULT_PROPERTY, "9000");
        RegisterJyPassActivity screen = open(RegisterJyPassActivity.class, "320802198503120029", "张三", "Abc12345!");
        screen.mRootView.setJyPassword.setText("135790");
        screen.mRootView.sureJyPassword.setText("135790");
        tap(screen.mRootView.passwordLogin);
        assertEquals("该证件号码已注册", TestGateway.toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doneScreenLeadsHomeOrToLogin() {
        RegisterSuccessActivity screen = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
        ActivityRegisterSuccessBinding view = screen.mRootView;
        tap(view.backHome);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries 0 under the extra named after the success screen.
        assertEquals("0", home.getStringExtra("RegisterSuccessActivity"));
        tap(view.goLogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back leads to login, like the login button, and also finishes the screen.
        screen.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
