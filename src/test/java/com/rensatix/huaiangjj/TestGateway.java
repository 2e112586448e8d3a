package com.rensatix.huaiangjj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.mobile.framework.service.common.RpcService;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/** The gateway stand-in on a free loopback port, with both transports pointed at it. */
public class TestGateway extends ExternalResource {
    public GatewayServer server;

    @Override
    protected void before() throws Throwable {
        server = new GatewayServer(new File("stubs/gateway/gateway-data.json"));
        int port = server.start(0);
        System.setProperty(RpcService.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + port + "/mgw.htm");
        OfflineUtils.UpLoadImageUrl = "http://127.0.0.1:" + port + "/miapp";
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(RpcService.GATEWAY_URL_PROPERTY);
    }

    /** Runs the main looper until the callback has set the value, for at most ten seconds. */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The latest message a screen showed, waiting for one when there is none yet. */
    public static String toast() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
