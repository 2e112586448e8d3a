package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.framework.service.common.RpcService;
import com.rensatix.huaiangjj.activity.SetModyPwActivity;
import com.rensatix.huaiangjj.dao.SetModyBean;
import com.rensatix.huaiangjj.databinding.ActivityLoginBinding;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.wildma.idcardcamera.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import gateway.GatewayServer;

/** The sign-in screen, tapped as a user does, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String ID = "320802198503120029";

    @Rule
    public TestGateway gateway = new TestGateway();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<LoginActivity> controller;
    private ActivityLoginBinding view;

    @Before
    public void signedOut() {
        App.cleanLoginState();
        AppUserInfo.getInstance().setLoginH5BridgeContext(null);
    }

    @After
    public void standInsBack() {
        System.clearProperty(ServiceFactory.RESULT_PROPERTY);
        System.clearProperty(CameraActivity.PHOTO_PROPERTY);
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        view = (ActivityLoginBinding) controller.get().mRootView;
        assertTrue(TestGateway.until(() -> view.yzmIv.getDrawable() != null));
    }

    private String captcha() {
        return gateway.server.captchaFor(PhotoUtils.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    private void passwordLogin(String id, String password, String captcha, boolean agree) {
        view.idCardNum.setText(id);
        view.passwordEt.setText(password);
        view.yzmEt.setText(captcha);
        view.cbXy.setChecked(agree);
        assertTrue(view.passwordLogin.isEnabled());
        view.passwordLogin.performClick();
    }

    private void faceLogin(String name, String id) {
        view.faceBtn.performClick();
        view.faceName.setText(name);
        view.faceIdcardNum.setText(id);
        view.cbXy.setChecked(true);
        assertTrue(view.faceLogin.isEnabled());
        view.faceLogin.performClick();
    }

    @Test
    public void captchaIsShownOnOpenAndRenewedOnTap() throws Exception {
        open();
        Drawable first = view.yzmIv.getDrawable();
        assertEquals(4, captcha().length());
        view.yzmIv.performClick();
        assertTrue(TestGateway.until(() -> view.yzmIv.getDrawable() != first));
    }

    @Test
    public void captchaFetchFailureShowsTheError() throws Exception {
        System.setProperty(RpcService.GATEWAY_URL_PROPERTY, "http://127.0.0.1:1/mgw.htm");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(TestGateway.toast());
        assertNull(((ActivityLoginBinding) controller.get().mRootView).yzmIv.getDrawable());
    }

    @Test
    public void passwordLoginKeepsTheSessionAnswersTheWaitingPageAndCloses() throws Exception {
        RecordingBridge page = new RecordingBridge();
        AppUserInfo.getInstance().setLoginH5BridgeContext(page);
        open();
        passwordLogin(ID, "Abc12345!", captcha(), true);
        assertTrue(TestGateway.until(() -> controller.get().isFinishing()));
        assertEquals("0", page.reply.getString("recode"));
        assertFalse(AppUserInfo.getInstance().getAppUserBean().getAuthorization().isEmpty());
        open();
        assertEquals("3208**********0029", view.idCardNum.getText().toString());
        assertEquals("张三", view.faceName.getText().toString());
    }

    @Test
    public void idCaptchaAndAgreementAreCheckedBeforeTheGatewayIsAsked() throws Exception {
        open();
        passwordLogin("320802198503120028", "Abc12345!", captcha(), true);
        assertEquals("请输入18位身份证号码", TestGateway.toast());
        passwordLogin(ID, "Abc12345!", "  ", true);
        assertEquals("请输入右侧验证码", TestGateway.toast());
        passwordLogin(ID, "Abc12345!", captcha(), false);
        assertEquals("请阅读并同意协议", TestGateway.toast());
        assertTrue(AppUserInfo.getInstance().getLoginJson().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheGatewayMessage() throws Exception {
        open();
        passwordLogin(ID, "Abc12345?", captcha(), true);
        assertEquals("证件号码或密码错误", TestGateway.toast());
        assertFalse(controller.get().isFinishing());
        assertEquals("", App.getInstance().getZjhm());
    }

    @Test
    public void firstLoginGoesToChangeTheInitialPassword() throws Exception {
        open();
        passwordLogin("320802199001010027", "Init0101!", captcha(), true);
        assertTrue(TestGateway.until(() -> shadowOf(controller.get()).peekNextStartedActivity() != null));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SetModyPwActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("赵六", next.getStringExtra("name"));
        assertEquals("0", ((SetModyBean) next.getSerializableExtra("LoginActivity")).getLogintype());
    }

    @Test
    public void faceLoginAsksTheGatewayOnReturnAndSignsIn() throws Exception {
        open();
        faceLogin("张三", ID);
        assertTrue(TestGateway.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        controller.pause().resume();
        assertTrue(TestGateway.until(() -> controller.get().isFinishing()));
        assertEquals(ID, App.getInstance().getZjhm());
    }

    @Test
    public void failedFaceCheckShowsAMessage() throws Exception {
        System.setProperty(ServiceFactory.RESULT_PROPERTY, "6001");
        open();
        faceLogin("张三", ID);
        assertEquals("刷脸失败！", TestGateway.toast());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void cardPhotoFillsTheIdField() throws Exception {
        File photo = folder.newFile("card.png");
        Files.write(photo.toPath(), GatewayServer.blockText(ID));
        System.setProperty(CameraActivity.PHOTO_PROPERTY, photo.getPath());
        open();
        view.idCardOp.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        shadowOf(controller.get()).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        assertTrue(TestGateway.until(() -> ID.equals(view.idCardNum.getText().toString())));
        assertEquals("idcardperson", AppUserInfo.getInstance().getCardType());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() throws Exception {
        open();
        view.userZcTv.performClick();
        assertEquals("/index.html#dynamicAgreementDetail?titleID=301", openedPage());
        view.ysRv.performClick();
        assertEquals("/index.html#dynamicAgreementDetail?titleID=302", openedPage());
    }

    private String openedPage() throws InterruptedException {
        assertTrue(TestGateway.until(() -> shadowOf(controller.get()).peekNextStartedActivity() != null));
        return shadowOf(controller.get()).getNextStartedActivity().getBundleExtra("params").getString("url");
    }
}
