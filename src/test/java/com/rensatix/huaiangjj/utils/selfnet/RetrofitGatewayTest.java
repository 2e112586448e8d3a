/*
 * Sends Retrofit requests built by RetrofitUtils from a CommonBean to the TestGateway rule's
 * server. The result is read through an RxSubscriber that stores either the value or the
 * ApiException. One test gets a menu list delivered via applySchedulers. One posts an OCR form
 * whose photo is built from an ID number and reads that number back. One takes the network away
 * and expects 408.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import static org.junit.Assert.assertEquals;


import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.TestGateway;
import com.rensatix.huaiangjj.TestSession;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.UpLoadFileBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.JsonRootBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayServer;
import io.reactivex.disposables.Disposable;

/** Retrofit form posts: common params encrypted, business data as plain otherparams, replies checked. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitGatewayTest {
    @Rule
    public TestGateway gateway = new TestGateway();

    /**
     * Success and failure land in the same holder, so each test casts to the type it expects, and
     * a wrong outcome shows up as a ClassCastException.
     */
    private static <T> RxSubscriber<T> into(final AtomicReference<Object> outcome) {
        return new RxSubscriber<T>() {
            @Override
            protected void onSuccess(T o) {
                outcome.set(o);
            }

            @Override
            protected void onFail(ApiException e) {
                outcome.set(e);
            }

            @Override
            protected void addDisposable(Disposable d) {
            }
        };
    }

    @Test
    public void menusComeBackOnTheMainThreadThroughTheAssembledUrl() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RetrofitUtils().getInstance(new CommonBean("", "{\"bizType\":\"1\"}", Collections.<String, String>emptyMap()))
                .uploadQrqm(AssembleUrlUtils.assembleUrl("GGQRQM01"))
                .compose(RxTransformer.<JsonRootBean>applySchedulers())
                .map(new ServerResponseFunc<JsonRootBean>())
                .subscribe(RetrofitGatewayTest.<JsonRootBean>into(outcome));
        // Delivery goes through applySchedulers, so the outcome is read via TestGateway.await
        // rather than directly as in the other tests.
        JsonRootBean menus = (JsonRootBean) TestGateway.await(outcome);
        MenuListBean.Allmenu first = menus.getResult().getAllmenu().get(0);
        assertEquals("首页", first.getMenuTitle());
    }

    @Test
    public void formFieldsReachTheGateway() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The photo is made from the ID number by GatewayServer.blockText, and OCR is expected to
        // return that same number.
        String photo = Base64.getEncoder().encodeToString(GatewayServer.blockText("320802198503120029"));
        new RetrofitUtils().getInstance(new CommonBean("", "{}", Collections.singletonMap("ybmapMessage",
                        "{\"data\":{\"plat\":{\"ocr\":{\"data\":[{\"image64\":[\"" + photo + "\"]}]}}}}")))
                .uploadFile(AssembleUrlUtils.assembleUrl("OCR01"))
                .map(new ServerResponseFunc<UpLoadFileBean>())
                .subscribe(RetrofitGatewayTest.<UpLoadFileBean>into(outcome));
        // With no applySchedulers in the chain, the outcome is read right after subscribe.
        UpLoadFileBean ocr = (UpLoadFileBean) outcome.get();
        assertEquals("320802198503120029", ocr.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData().getNum());
    }

    @Test
    public void offlineRequestFailsWith408() {
        // network(null) leaves the session without a network, which shows up as 408 with the
        // no-network message.
        TestSession.network(null);
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RetrofitUtils().getInstance(new CommonBean("", "{}", Collections.<String, String>emptyMap()))
                .uploadQrqm(AssembleUrlUtils.assembleUrl("GGQRQM01"))
                .subscribe(RetrofitGatewayTest.<JsonRootBean>into(outcome));
        ApiException e = (ApiException) outcome.get();
        assertEquals("408", e.code);
        assertEquals("网络不可用，请检查网络设置", e.message);
    }
}
