package com.alipay.mobile.artvc.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import signalling.SignalServer;

/**
 * The signalling channel against the loopback signalling server, below the RTC client: requests
 * through WebSocketProcessor, replies and pushes through its SignalReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketProcessorTest {
    private SignalServer server;
    private String url;
    private final List<WebSocketProcessor> processors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SignalServer(0);
        url = server.startAndWait();
    }

    @After
    public void tearDown() throws Exception {
        for (WebSocketProcessor p : processors) {
            p.close();
        }
        ConfigManager.getInstance().getCommonConfig().alipayWssChannel = true;
        server.stop(1000);
    }

    /** A processor whose receiver puts each call, as its method name and arguments, in a queue. */
    private WebSocketProcessor processor(final LinkedBlockingQueue<Object[]> calls) {
        WebSocketProcessor p = new WebSocketProcessor(url);
        p.setReportManager(new ReportManager());
        p.setSignalReceiver((SignalReceiver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SignalReceiver.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    calls.add(call.toArray());
                    return null;
                }));
        processors.add(p);
        return p;
    }

    private static Object[] next(LinkedBlockingQueue<Object[]> calls, String name) throws InterruptedException {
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
    public void createJoinHeartbeatLeave() throws Exception {
        LinkedBlockingQueue<Object[]> alice = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Object[]> bob = new LinkedBlockingQueue<>();
        WebSocketProcessor a = processor(alice);
        WebSocketProcessor b = processor(bob);

        a.createRoom(createReq("alice"));
        CreateRoomRespInfo created = (CreateRoomRespInfo) next(alice, "recvCreateRoomReply")[1];
        assertEquals(0, created.baseResponseInfo.code);
        assertEquals(5, JSONObject.parseObject(created.config).getIntValue("heartbeatInterval"));
        assertEquals("record-" + created.roomId, JSONObject.parseObject(created.extraInfo).getString("recordId"));

        b.joinRoom(joinReq("bob", created.roomId, created.rtoken));
        JoinRoomRespInfo joined = (JoinRoomRespInfo) next(bob, "recvJoinRoomReply")[1];
        assertEquals(0, joined.baseResponseInfo.code);
        List<?> others = (List<?>) next(bob, "recvParticipantsInfoNotify")[1];
        assertEquals("alice", ((ParticipantInfo) others.get(0)).uid);
        assertEquals("bob", next(alice, "recvNewParticipantNotify")[1]);

        HeartbeatReqInfo beat = new HeartbeatReqInfo();
        beat.sessionId = created.sessionId;
        a.heartbeat(beat);
        assertEquals(0, ((BaseResponseInfo) next(alice, "recvHeartbeatReply")[1]).code);

        LeaveRoomReqInfo leave = new LeaveRoomReqInfo();
        leave.sessionId = joined.sessionId;
        b.leaveRoom(leave);
        assertEquals(0, ((BaseResponseInfo) next(bob, "recvLeaveRoomReply")[1]).code);
        assertEquals("bob", next(alice, "recvLeaveRoomParticipantNotify")[1]);

        // the session is gone: its heartbeat is refused
        beat.sessionId = joined.sessionId;
        b.heartbeat(beat);
        assertEquals(404, ((BaseResponseInfo) next(bob, "recvHeartbeatReply")[1]).code);

        // pushes are acknowledged with their requestId
        boolean acked = false;
        for (JSONObject in : server.received()) {
            acked |= in.containsKey("ackRequestId") && created.sessionId.equals(in.getString("sessionId"));
        }
        assertTrue(acked);
    }

    @Test
    public void joinWithWrongTokenOverTheAutobahnChannel() throws Exception {
        ConfigManager.getInstance().getCommonConfig().alipayWssChannel = false;
        LinkedBlockingQueue<Object[]> alice = new LinkedBlockingQueue<>();
        WebSocketProcessor a = processor(alice);
        a.createRoom(createReq("alice"));
        CreateRoomRespInfo created = (CreateRoomRespInfo) next(alice, "recvCreateRoomReply")[1];
        assertEquals(0, created.baseResponseInfo.code);

        LinkedBlockingQueue<Object[]> bob = new LinkedBlockingQueue<>();
        processor(bob).joinRoom(joinReq("bob", created.roomId, "forged"));
        assertEquals(403, ((JoinRoomRespInfo) next(bob, "recvJoinRoomReply")[1]).baseResponseInfo.code);
    }
}
