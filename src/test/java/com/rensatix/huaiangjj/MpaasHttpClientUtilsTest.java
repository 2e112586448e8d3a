/*
 * Sends encrypted gateway calls through MpaasHttpClientUtils and checks the recode each callback
 * delivers. call() builds a CommonBean from the method name, user id, business JSON and extra map,
 * and issues an RPC_POST. Its callbacks record an "ok:" or "fail:" outcome plus the bean in atomic
 * references, and TestGateway.await() polls them while idling the main looper. The gateway rule
 * serves canned replies from its data file and remembers each captcha it issues per device. A test
 * can therefore sign in with the real code, and AppUserInfo carries the login state between calls.
 */
package com.rensatix.huaiangjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.TqInfoListBean;
import com.rensatix.huaiangjj.dao.YzmBean;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.request.BasePostReq;
import com.rensatix.huaiangjj.utils.request.Ggdl011NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggdl04NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggwdyw01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Encrypted gateway calls through MpaasHttpClientUtils against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpaasHttpClientUtilsTest {
    /**
     * The rule starts the gateway on a free port before each test, points the RPC url property and
     * the image upload url at it, and stops it afterwards.
     */
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signedOut() {
        // An empty LoginBean has no authorization, so every test starts signed out unless it logs
        // in itself.
        AppUserInfo.getInstance().setAppUserBean(new LoginBean());
    }

    /** The callback's result, "ok:" or "fail:" before the recode; both must come on the main thread. */
    private static <M extends HttpReslut> AtomicReference<M> call(String method, String userId, String business,
                                                                   Map<String, String> map, BasePostReq request, M bean, final AtomicReference<String> outcome) {
        // Set by whichever callback runs. It stays null if neither runs, and await() then gives up
        // after ten seconds and returns null.
        final AtomicReference<M> result = new AtomicReference<>();
        new MpaasHttpClientUtils<M>().getInstance(MpaasHttpClientUtils.RPC_POST, new CommonBean(method, userId, business, map),
                request, bean, new MpaasHttpClientUtils.MpaasHttpCallBack<M>() {
                    @Override
                    public void successCb(M m) {
                        // A callback on any other thread records "off-main:", so every
                        // "ok:"/"fail:" assertion also proves the callback ran on the main thread.
                        outcome.set((Looper.myLooper() == Looper.getMainLooper() ? "ok:" : "off-main:") + m.getRecode());
                        result.set(m);
                    }

                    @Override
                    public void failCb(M m) {
                        outcome.set((Looper.myLooper() == Looper.getMainLooper() ? "fail:" : "off-main:") + m.getRecode());
                        result.set(m);
                    }
                });
        return result;
    }

    /**
     * Performs a password login (loginType "0") with the captcha answer under imgcheckid and
     * returns the outcome, for example "ok:000000" or "fail:GGDL0001".
     */
    private String login(String id, String password, String captcha) throws InterruptedException {
        JSONObject business = new JSONObject();
        business.put("idCredNum", id);
        business.put("loginType", "0");
        business.put("password", password);
        Map<String, String> map = new HashMap<>();
        map.put("imgcheckid", captcha);
        AtomicReference<String> outcome = new AtomicReference<>();
        TestGateway.await(call("ggdl011NewmpaasgatewayPost", id, business.toString(), map, new Ggdl011NewmpaasgatewayPostReq(), new LoginBean(), outcome));
        return outcome.get();
    }

    /**
     * Requests a captcha, checks that the reply decodes to a bitmap, then asks the gateway which
     * code it issued for this device id, since the image itself is not read.
     */
    private String captcha() throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        YzmBean yzm = TestGateway.await(call("ggdl04NewmpaasgatewayPost", "", "{}", new HashMap<String, String>(), new Ggdl04NewmpaasgatewayPostReq(), new YzmBean(), outcome));
        assertEquals("ok:000000", outcome.get());
        byte[] png = Base64.decode(yzm.getImgbase64(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        return gateway.server.captchaFor(PhotoUtils.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void captchaThenLoginSucceedsAndKeepsTheLoginJson() throws Exception {
        // captcha() is evaluated as an argument before login() runs, so each login uses a freshly
        // issued code.
        assertEquals("ok:000000", login("320802198503120029", "Abc12345!", captcha()));
        assertTrue(AppUserInfo.getInstance().getLoginJson().contains("张三"));
        // A wrong password fails with GGDL0001 and leaves the stored login JSON empty, replacing
        // the earlier success.
        assertEquals("fail:GGDL0001", login("320802198503120029", "wrong-1!", captcha()));
        assertEquals("", AppUserInfo.getInstance().getLoginJson());
        // An unknown captcha fails with GGDL0002 even with the right password.
        assertEquals("fail:GGDL0002", login("320802198503120029", "Abc12345!", "no-such-code"));
    }

    @Test
    public void withoutNetworkTheCallFailsWith888888() throws Exception {
        LauncherApplicationAgent.getInstance();
        Robolectric.buildActivity(Activity.class).setup();
        // With no active network reported, the call must end in failCb with recode 888888.
        TestSession.network(null);
        AtomicReference<String> outcome = new AtomicReference<>();
        TestGateway.await(call("ggdl04NewmpaasgatewayPost", "", "{}", new HashMap<String, String>(), new Ggdl04NewmpaasgatewayPostReq(), new YzmBean(), outcome));
        assertEquals("fail:888888", outcome.get());
    }

    @Test
    public void replyTheAppCannotDecryptFailsWith999999() throws Exception {
        // The original value is kept so that the finally block can restore it; later tests need
        // the real value to decrypt replies.
        String own = SM2Utils.H5SECRETKEY;
        // A different value from the one the gateway's replies match, so decrypting the reply
        // fails.
        SM2Utils.H5SECRETKEY = "76b0185e6c858dbc1c667c7281577876ecbfa830ee058250aed2399ea26faeae";
        try {
            AtomicReference<String> outcome = new AtomicReference<>();
            YzmBean bean = TestGateway.await(call("ggdl04NewmpaasgatewayPost", "", "{}", new HashMap<String, String>(), new Ggdl04NewmpaasgatewayPostReq(), new YzmBean(), outcome));
            assertEquals("fail:999999", outcome.get());
            // On that failure the bean carries the client's generic data-failure message.
            assertEquals("数据获取失败！", bean.getErrorMsg());
        } finally {
            SM2Utils.H5SECRETKEY = own;
        }
    }

    @Test
    public void expiredLoginFailsAndOpensTheLoginScreen() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", "提取");
        AtomicReference<String> outcome = new AtomicReference<>();
        // Asked while signed out, the gateway answers P1999998; the client then fails the call and
        // starts LoginActivity from the application context.
        TestGateway.await(call("ggwdyw01NewmpaasgatewayPost", "320802198503120029", "{}", map, new Ggwdyw01NewmpaasgatewayPostReq(), new TqInfoListBean(), outcome));
        assertEquals("fail:P1999998", outcome.get());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void signedInUserGetsOwnTasks() throws Exception {
        login("320802198503120029", "Abc12345!", captcha());
        // Parses the stored login JSON into the current user, so the task query carries the
        // authorization from the login.
        AppUserInfo.getInstance().setAppUserBean(GsonUtils.stringToObject(AppUserInfo.getInstance().getLoginJson(), new LoginBean()));
        Map<String, String> map = new HashMap<>();
        map.put("keyword", "提取");
        AtomicReference<String> outcome = new AtomicReference<>();
        TqInfoListBean tasks = TestGateway.await(call("ggwdyw01NewmpaasgatewayPost", "320802198503120029", "{}", map, new Ggwdyw01NewmpaasgatewayPostReq(), new TqInfoListBean(), outcome));
        assertEquals("ok:000000", outcome.get());
        // The gateway data holds four approval tasks for this user.
        assertEquals(4, tasks.getData().getPlat().getApproval().getTaskList().size());
    }

    @Test
    public void commonParamsCarryDeviceCityAndAuthorizationWhenSignedIn() {
        MpaasHttpClientUtils<Object> utils = new MpaasHttpClientUtils<>();
        // With no user id and no sign-in: a fixed city id, check type "sm", an empty open id, no
        // authorization key at all, and the device id as deviceToken.
        JSONObject params = utils.getCommonParams(null);
        assertEquals("05170", params.getString("cityId"));
        assertEquals("sm", params.getString("__checkType"));
        assertEquals("", params.getString("__openid"));
        assertFalse(params.containsKey("authorization"));
        assertEquals(PhotoUtils.getDeviceId(RuntimeEnvironment.getApplication()), params.getString("deviceToken"));
        LoginBean user = new LoginBean();
        user.setAuthorization("t-1");
        AppUserInfo.getInstance().setAppUserBean(user);
        // Once the user bean has an authorization, getCommonParams copies it into the parameters.
        assertEquals("t-1", utils.getCommonParams("u1").getString("authorization"));
    }
}
