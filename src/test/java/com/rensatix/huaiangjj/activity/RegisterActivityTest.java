/*
 * Each test opens a fresh RegisterActivity in the @Before step and keeps its controller, activity
 * and binding in fields. lookUp and confirm carry the main flow. lookUp fills the ID field, ticks
 * the agreement when needed, taps register and waits for a new dialog with a confirm button.
 * confirm taps that button and returns whatever screen was started. The TestGateway rule answers
 * each test ID differently, routing it to login, the login-password screen, the
 * transaction-password screen, a face check or closing the screen.
 */
package com.rensatix.huaiangjj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.mobile.framework.service.common.RpcService;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.databinding.ActivityRegisterBinding;
import com.wildma.idcardcamera.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import gateway.GatewayServer;

/** Registration lookup: each registration status leads its own way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public TestGateway gateway = new TestGateway();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<RegisterActivity> controller;
    private RegisterActivity screen;
    private ActivityRegisterBinding view;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        screen = controller.get();
        view = screen.mRootView;
    }

    /**
     * The photo path is a system property shared by the whole JVM, so it is cleared after each
     * test.
     */
    @After
    public void faceVerifyBack() {
        System.clearProperty(CameraActivity.PHOTO_PROPERTY);
    }

    /** Looks the ID up with the agreement ticked; returns the dialog that answers. */
    private Dialog lookUp(String id) throws InterruptedException {
        view.idCardNum.setText(id);
        // The agreement view's tag holds its state. Clicking only when it reads disagree keeps a
        // second lookup in the same test from unticking it again.
        if ("disagree".equals(view.aggreeXy.getTag())) {
            view.aggreeXy.performClick();
        }
        // The previous dialog is kept so that the wait below only accepts a dialog this lookup
        // opened, not one left from an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        view.registerBt.performClick();
        assertTrue(TestGateway.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv) != null));
        return ShadowDialog.getLatestDialog();
    }

    private Intent confirm(Dialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.sure_tv).performClick();
        // The wait's result is not asserted, because the no-account case finishes the screen
        // without starting anything, and getNextStartedActivity then returns null.
        TestGateway.until(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachRegistrationStatusLeadsOnItsWay() throws Exception {
        Dialog registered = lookUp("320802198503120029");
        assertEquals("手机号码：138****5678", ((TextView) registered.findViewById(R.id.phone_tv)).getText().toString());
        assertEquals(LoginActivity.class.getName(), confirm(registered).getComponent().getClassName());

        Intent setPass = confirm(lookUp("320803199207150048"));
        assertEquals(RegisterSetPassActivity.class.getName(), setPass.getComponent().getClassName());
        // Registered way 1 leads to setting a login password. Way 2 below skips straight to the
        // transaction password and carries the ID number on.
        assertEquals("1", ((RegisterFirstBean) setPass.getSerializableExtra("RegisterFirstBean")).getRegisteredWay());

        Intent transPass = confirm(lookUp("320804197809200011"));
        assertEquals(RegisterJyPassActivity.class.getName(), transPass.getComponent().getClassName());
        RegisterFirstBean activation = (RegisterFirstBean) transPass.getSerializableExtra("RegisterFirstBean");
        assertEquals("2", activation.getRegisteredWay());
        assertEquals("320804197809200011", activation.getZjhm());

        Dialog noAccount = lookUp("320801199509090041");
        assertEquals("未查询到您的公积金账户", ((TextView) noAccount.findViewById(R.id.content_tv)).getText().toString());
        confirm(noAccount);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activationWithoutTransactionPasswordPassesTheFaceCheckAndRegisters() throws Exception {
        lookUp("320805198806060034").findViewById(R.id.sure_tv).performClick();
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Closing the dialog is not enough by itself; the pause and resume is what moves the
        // screen on to submit, open the success screen and finish.
        controller.pause().resume();
        assertTrue(TestGateway.until(screen::isFinishing));
        assertEquals(RegisterSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidIdAndUntickedAgreementAreRefused() throws Exception {
        // The 17-digit number is refused by the ID check first; with a valid number, the unticked
        // agreement is refused next.
        view.idCardNum.setText("32080219850312002");
        view.registerBt.performClick();
        assertEquals("请输入正确的身份证号码", TestGateway.toast());
        view.idCardNum.setText("320802198503120029");
        view.registerBt.performClick();
        assertEquals("请阅读并勾选《住房公积金注册管理协议》", TestGateway.toast());
    }

    @Test
    public void gatewayFailureShowsTheError() throws Exception {
        // Port 1 on the loopback address makes the gateway call fail, and the test only requires
        // that some toast appears.
        System.setProperty(RpcService.GATEWAY_URL_PROPERTY, "http://127.0.0.1:1/mgw.htm");
        view.idCardNum.setText("320802198503120029");
        view.aggreeXy.performClick();
        view.registerBt.performClick();
        assertNotNull(TestGateway.toast());
    }

    @Test
    public void cardPhotoFillsTheIdField() throws Exception {
        File photo = folder.newFile("card.png");
        // The image file holds the ID text written by GatewayServer.blockText, and the camera
        // screen reads the file's path from the photo property.
        Files.write(photo.toPath(), GatewayServer.blockText("320804197809200011"));
        System.setProperty(CameraActivity.PHOTO_PROPERTY, photo.getPath());
        view.idCardOp.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        // The camera's result code and intent are handed back to the register screen by hand,
        // since Robolectric does not pass results between screens by itself.
        shadowOf(screen).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        assertTrue(TestGateway.until(() -> "320804197809200011".equals(view.idCardNum.getText().toString())));
    }
}
