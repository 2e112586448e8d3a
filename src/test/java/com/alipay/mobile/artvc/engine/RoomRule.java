package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import signalling.SignalServer;

/** The signalling server on loopback, an engine pointed at it and the events a test records. */
public class RoomRule extends ExternalResource {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public SignalServer server;
    public AlipayRtcEngine engine;
    private HandlerThread eventThread;

    @Override
    protected void before() throws Throwable {
        server = new SignalServer(0);
        server.startAndWait();
        eventThread = new HandlerThread("events");
        eventThread.start();
    }

    /** The engine of this context; the floating window stays closed unless the test opens it. */
    public AlipayRtcEngine engine(Context context, AlipayRtcEngineEventListener listener) {
        engine = AlipayRtcEngine.getInstance(context);
        engine.setServerAddr(server.url());
        engine.config("RTC_FW_OPEN_CONFIG_KEY", 0);
        engine.setRtcListenerAndHandler(listener, handler());
        return engine;
    }

    /** A handler on the thread the engine's events come on. */
    public Handler handler() {
        return new Handler(eventThread.getLooper());
    }

    public void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("expected " + event + " in " + events, events.contains(event));
    }

    /** How many messages of this opcmd (and event type, unless it is negative) the server got. */
    public int received(int opcmd, int eventType) {
        int n = 0;
        for (JSONObject in : server.received()) {
            if (in.getIntValue("opcmd") == opcmd && (eventType < 0 || in.getIntValue("eventType") == eventType)) {
                n++;
            }
        }
        return n;
    }

    @Override
    protected void after() {
        if (engine != null) {
            engine.destroy();
        }
        // the monitors are released on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        eventThread.quit();
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
