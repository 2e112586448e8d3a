/*
 * Runs WebSocketProcessor and WebSocketChannel against a loopback SignalServer, started on a free
 * port for each test. Listeners are dynamic proxies that queue each call as its method name
 * followed by its arguments, and next() takes the next call within ten seconds and checks its
 * name. tearDown closes every processor made through processor(), restores the shared
 * alipayWssChannel flag that one test turns off, and stops the server. The second test steps the
 * channel's thread by hand with latches, so that a disconnect lands before an open is applied.
 */
package com.alipay.mobile.artvc.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import signalling.SignalServer;

/**
 * The signalling channel against the loopback signalling server, below the RTC client, over its
 * second transport (the autobahn client): requests through WebSocketProcessor, replies through its
 * SignalReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketProcessorTest {
    private SignalServer server;
    private String url;
    private final List<WebSocketProcessor> processors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and startAndWait returns the URL it listens
        // on.
        server = new SignalServer(0);
        url = server.startAndWait();
    }

    @After
    public void tearDown() throws Exception {
        for (WebSocketProcessor p : processors) {
            p.close();
        }
        // The config is a shared singleton, so the flag switched off by one test is set back to
        // true here.
        ConfigManager.getInstance().getCommonConfig().alipayWssChannel = true;
        server.stop(1000);
    }

    /** A listener of the given type that puts each call, as its method name and arguments, in a queue. */
    private <T> T recording(Class<T> type, final LinkedBlockingQueue<Object[]> calls) {
        // Each call yields one array, with the method name at index 0 and then the arguments; the
        // handler returns null for every method.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    calls.add(call.toArray());
                    return null;
                }));
    }

    /** A processor whose receiver puts each call, as its method name and arguments, in a queue. */
    private WebSocketProcessor processor(final LinkedBlockingQueue<Object[]> calls) {
        WebSocketProcessor p = new WebSocketProcessor(url);
        // The processor gets a report manager and the recording receiver before any request is
        // sent.
        p.setReportManager(new ReportManager());
        p.setSignalReceiver(recording(SignalReceiver.class, calls));
        processors.add(p);
        return p;
    }

    private static Object[] next(LinkedBlockingQueue<Object[]> calls, String name) throws InterruptedException {
        // poll waits up to ten seconds, so a missing reply fails with the awaited name instead of
        // hanging.
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + name, call);
        assertEquals(name, call[0]);
        return call;
    }

    private static CreateRoomReqInfo createReq(String uid) {
        CreateRoomReqInfo req = new CreateRoomReqInfo();
        req.uid = uid;
        req.bizName = "biz";
        req.subBiz = "sub";
        req.signature = "sig";
        return req;
    }

    private static JoinRoomReqInfo joinReq(String uid, String roomId, String rtoken) {
        JoinRoomReqInfo req = new JoinRoomReqInfo();
        req.uid = uid;
        req.bizName = "biz";
        req.subBiz = "sub";
        req.roomId = roomId;
        req.rtoken = rtoken;
        return req;
    }

    @Test
    public void joinWithWrongTokenOverTheAutobahnChannel() throws Exception {
        // False picks the transport named in the class comment for the whole process, until
        // tearDown resets it.
        ConfigManager.getInstance().getCommonConfig().alipayWssChannel = false;
        LinkedBlockingQueue<Object[]> alice = new LinkedBlockingQueue<>();
        WebSocketProcessor a = processor(alice);
        a.createRoom(createReq("alice"));
        // Index 1 is the first argument of recvCreateRoomReply, and code 0 marks success.
        CreateRoomRespInfo created = (CreateRoomRespInfo) next(alice, "recvCreateRoomReply")[1];
        assertEquals(0, created.baseResponseInfo.code);

        LinkedBlockingQueue<Object[]> bob = new LinkedBlockingQueue<>();
        // Bob joins the real room id with a token the server never issued, and is refused with
        // 403.
        processor(bob).joinRoom(joinReq("bob", created.roomId, "forged"));
        assertEquals(403, ((JoinRoomRespInfo) next(bob, "recvJoinRoomReply")[1]).baseResponseInfo.code);
    }

    /** The processor closes from its caller's thread while the channel's thread has the open still to apply. */
    @Test
    public void aDisconnectBeforeTheOpenIsAppliedLeavesTheChannelClosed() throws Exception {
        HandlerThread thread = new HandlerThread("channel");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch hold = new CountDownLatch(1);
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        final WebSocketChannel channel = new WebSocketChannel(new HandlerWrapper(handler, null),
                recording(WebSocketChannel.WebSocketChannelEvents.class, events)) {
            @Override
            public void onOpen() {
                // Posted before super.onOpen, this blocking task sits ahead of anything onOpen
                // queues on the channel thread, so the open stays unapplied until hold is
                // released.
                handler.post(() -> {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
                super.onOpen();
                opened.countDown();
            }
        };
        handler.post(() -> channel.connect(url));
        assertTrue(opened.await(10, TimeUnit.SECONDS));

        // disconnect runs on the test thread while the channel thread is still blocked.
        channel.disconnect();
        hold.countDown();
        CountDownLatch idle = new CountDownLatch(1);
        // The looper runs tasks in order, so this latch trips only after everything queued before
        // it, the deferred open included.
        handler.post(idle::countDown);
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        thread.quitSafely();

        assertEquals(WebSocketChannel.WebSocketConnectionState.CLOSED, channel.getState());
        // Nothing reached the channel's event listener, so the late open was never reported.
        assertNull(events.poll());
    }
}
