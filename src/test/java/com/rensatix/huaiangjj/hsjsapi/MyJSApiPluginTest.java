/*
 * Sends JSAPI calls to a container page and checks how the plugin registered by App answers them.
 * The call helper passes the action and its JSON params to sendToNative with a reply sink, then
 * idles the main looper; a null reply means the plugin has not answered yet. Calls that leave the
 * page, for login or the face check, keep their bridge context in AppUserInfo and answer only when
 * a result is sent through it. Other calls answer from state held in AppUserInfo or the package
 * manager, or after a camera result or a download. Started activities are read from the
 * application shadow.
 */
package com.rensatix.huaiangjj.hsjsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.nebula.adapter.api.H5Activity;
import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.activity.FaceCheckActivity;
import com.rensatix.huaiangjj.activity.NewsShareActivity;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;
import com.sun.net.httpserver.HttpServer;
import com.wildma.idcardcamera.camera.IDCardCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The page's JSAPI calls, dispatched by the container to the plugin that App registers. */
@RunWith(RobolectricTestRunner.class)
public class MyJSApiPluginTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    @Before
    public void signOut() {
        // Every test starts signed out, and the tests that need a token set it themselves.
        App.cleanLoginState();
    }

    private static H5Activity page() {
        return Robolectric.buildActivity(H5Activity.class).setup().get();
    }

    private static AtomicReference<JSONObject> call(H5Activity page, String action, String param) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // reply::set keeps the answer, which stays null until the plugin answers.
        page.sendToNative(action, JSON.parseObject(param), reply::set);
        // Idling runs the work the plugin posted to the main thread, so immediate answers are
        // present on return.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void needloginAnswersASignedInUserAndSendsOthersToLogin() {
        H5Activity page = page();
        AppUserInfo.getInstance().getAppUserBean().setAuthorization("token");
        // With a token set, the plugin answers at once with recode 0.
        assertEquals("0", call(page, "needlogin", "{}").get().getString("recode"));

        App.cleanLoginState();
        AtomicReference<JSONObject> waiting = call(page, "needlogin", "{}");
        // Signed out, no answer is given yet; the reply waits on the login screen that the call
        // opened.
        assertNull(waiting.get());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        JSONObject signedIn = new JSONObject();
        signedIn.put("recode", "0");
        // Sending through the stored login bridge context delivers that very object to the waiting
        // page.
        AppUserInfo.getInstance().getLoginH5BridgeContext().sendBridgeResult(signedIn);
        assertSame(signedIn, waiting.get());

        AppUserInfo.getInstance().getAppUserBean().setAuthorization("token");
        // Type "1" signs out even a signed-in user, clearing the token, and sends them to login
        // without an answer.
        assertNull(call(page, "needlogin", "{\"type\":\"1\"}").get());
        assertNull(AppUserInfo.getInstance().getAppUserBean().getAuthorization());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void readdataHandsOutTheSignedInUserWithTheChangedPhone() {
        // The stored login JSON, the bean's credNum and token, and the two account numbers are all
        // set before the page is built.
        AppUserInfo.getInstance().setLoginJson("{\"data\":{\"business\":{\"credNum\":\"320802198503120029\",\"name\":\"张三\"}}}");
        AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().setCredNum("320802198503120029");
        AppUserInfo.getInstance().getAppUserBean().setAuthorization("token");
        AppUserInfo.getInstance().setGrzh("101");
        AppUserInfo.getInstance().setDwhth("202");
        H5Activity page = page();

        // changeLoginPhone answers at once, and its phone replaces the mobile that readdata
        // reports.
        assertEquals("0", call(page, "changeLoginPhone", "{\"phone\":\"13800001111\"}").get().getString("recode"));
        JSONObject reply = call(page, "readdata", "{}").get();
        assertEquals("0", reply.getString("recode"));
        // data and business arrive as JSON strings nested in the reply, so each level is parsed
        // again.
        JSONObject data = JSON.parseObject(reply.getString("data"));
        JSONObject business = JSON.parseObject(data.getString("business"));
        assertEquals("13800001111", business.getString("mobile"));
        assertEquals("张三", business.getString("name"));
        assertEquals("320802198503120029", data.getString("certinum"));
        assertEquals("token", data.getString("__token"));
        assertEquals("101", data.getString("grzh"));
        // dkhth carries the value stored with setDwhth.
        assertEquals("202", data.getString("dkhth"));
    }

    @Test
    public void keysAndAccountComeFromMemory() {
        AppUserInfo.getInstance().setGrzh("101");
        H5Activity page = page();
        JSONObject keys = JSON.parseObject(call(page, "pullsecretkey", "{}").get().getString("data"));
        // The key pair handed to pages is the fixed pair held in SM2Utils.
        assertEquals(SM2Utils.H5SECRETKEY, keys.getString("prik"));
        assertEquals(SM2Utils.H5PUBKEY, keys.getString("pubk"));
        JSONObject account = call(page, "pullgrzh", "{}").get();
        assertEquals("0", account.getString("recode"));
        // pullgrzh returns the account number set on AppUserInfo before the page was built.
        assertEquals("101", JSON.parseObject(account.getString("data")).getString("grzh"));
    }

    @Test
    public void faceCheckAnswersItsOwnPageWhileAnotherShares() {
        H5Activity facePage = page();
        // The face call gives no answer until the check reports back.
        AtomicReference<JSONObject> faceReply = call(facePage, "face", "{\"certinum\":\"320802198503120029\",\"accname\":\"张三\"}");
        Intent face = started();
        assertEquals(FaceCheckActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("320802198503120029", face.getStringExtra("certinum"));
        assertEquals("张三", face.getStringExtra("accname"));

        H5Activity newsPage = page();
        // A share from a second page must not take over the face check's pending reply.
        AtomicReference<JSONObject> shareReply = call(newsPage, "shareDetailsNews", "{\"newsTitle\":\"通知\",\"newsUrl\":\"http://127.0.0.1/n\"}");
        Intent share = started();
        assertEquals(NewsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("通知", share.getStringExtra("newsTitle"));
        assertEquals("http://127.0.0.1/n", share.getStringExtra("newsUrl"));

        JSONObject passed = new JSONObject();
        passed.put("recode", "0");
        // The face result goes through the face bridge context stored when the face call was made.
        AppUserInfo.getInstance().getCheckFaceH5BridegeContext().sendBridgeResult(passed);
        assertSame(passed, faceReply.get());
        // The share call is still unanswered, so the two pending replies are kept apart.
        assertNull(shareReply.get());
    }

    @Test
    public void mapOffersTheInstalledMapAppsOrAsksForOne() {
        H5Activity page = page();
        call(page, "map", "{\"latitude\":\"33.6\",\"longitude\":\"119.0\"}");
        // With no map app installed, the plugin shows a toast and no chooser dialog.
        assertEquals("请安装相关地图App", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Installing one known map package is enough for the plugin to offer a choice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        call(page, "map", "{\"latitude\":\"33.6\",\"longitude\":\"119.0\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ocrPhotoFromTheCameraIsReadAndAnswered() throws Exception {
        H5Activity page = page();
        // ocrPara is itself a JSON string nested inside the params.
        AtomicReference<JSONObject> reply = call(page, "ocr", "{\"cardType\":\"idcardcountry\",\"ocrType\":\"documentStructure\","
                + "\"ocrPara\":\"{\\\"ywflbm\\\":\\\"1001\\\",\\\"clbm\\\":\\\"1001\\\",\\\"ywqd\\\":\\\"01\\\",\\\"cityId\\\":\\\"05170\\\"}\",\"ocrUrl\":\"OCR01\"}");
        // The card type and the OCR url are stored on AppUserInfo for use when the photo returns.
        assertEquals("idcardcountry", AppUserInfo.getInstance().getCardType());
        assertEquals("OCR01", AppUserInfo.getInstance().getOcrUrl());
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // The camera is started for a result with request code 3, and the photo comes back through
        // that request.
        assertEquals(3, camera.requestCode);

        File photo = File.createTempFile("card", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 JPEG gives the plugin a real image file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning IDCardCamera.RESULT_CODE with the image path is what makes the plugin read the
        // photo and answer.
        shadowOf(page).receiveResult(camera.intent, IDCardCamera.RESULT_CODE,
                new Intent().putExtra(IDCardCamera.IMAGE_PATH, photo.getPath()));
        // The answer comes only after the photo is read, so it is awaited rather than read at
        // once.
        assertEquals("0", TestGateway.await(reply).getString("recode"));
        assertTrue(JSON.parseObject(reply.get().getString("data")).containsKey("ocr"));
    }

    @Test
    public void refdiffaceKeepsTheFaceMenus() throws Exception {
        // Clearing the menu root first lets the loop see when the call has filled it again.
        AppUserInfo.getInstance().setMenuRootBean(null);
        call(page(), "refdifface", "{}");
        // Polls up to 1000 times at 10 ms, idling the looper each time so that posted results are
        // applied.
        for (int i = 0; i < 1000 && AppUserInfo.getInstance().getMenuRootBean() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(AppUserInfo.getInstance().getMenuRootBean().getResult());
    }

    @Test
    public void downloadFileSavesEachCallsOwnFile() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the handler counts each request.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.pdf", exchange -> {
            hits.incrementAndGet();
            byte[] body = "%PDF-1.4".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            H5Activity page = page();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.pdf";
            call(page, "downloadFile", "{\"filePath\":\"" + url + "\",\"fileName\":\"a.pdf\"}");
            // The download runs off the main thread, so the toast is polled for up to about five
            // seconds.
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("保存成功,请到文件夹中查找", ShadowToast.getTextOfLatestToast());
            // Files go to a fixed folder under external storage, named by fileName.
            File saved = new File(android.os.Environment.getExternalStorageDirectory(), "淮安下载文件/a.pdf");
            assertEquals("%PDF-1.4", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

            // A call without filePath fetches nothing; after 300 ms the server still counts one
            // request.
            call(page, "downloadFile", "{\"fileName\":\"b.pdf\"}");
            Thread.sleep(300);
            assertEquals(1, hits.get());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }
}
