/*
 * Runs whole room flows against the loopback signalling server. The singleton engine (alice)
 * reports through listeners that append strings to the rule's shared event list. A second
 * AlipayRtcClient (bob) records every listener call through a dynamic proxy. The test thread polls
 * both records, ticking the Robolectric main looper and real time together, until an expected
 * entry appears or ten seconds pass. Server-side counts of received messages by opcmd and event
 * type confirm what left each client. Tests that change the engine's auto publish/subscribe or the
 * shared config restore it afterwards.
 */
package com.alipay.mobile.artvc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.mobile.artvc.client.AlipayRtcClient;
import com.alipay.mobile.artvc.client.AlipayRtcClientEventListener;
import com.alipay.mobile.artvc.client.AppRTCAudioManager;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DragonflyEventListener;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.websocket.WebSocketProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rooms end to end against the loopback signalling server: alice is the engine, bob a second
 * AlipayRtcClient on his own signalling channel, as the engine's manager builds one.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSignallingTest {
    @Rule
    public final RoomRule room = new RoomRule();
    /**
     * Field initialisers run in text order, so room must be declared above this line or
     * room.events would still be null.
     */
    private final List<String> events = room.events;
    /**
     * Each entry holds the method name followed by the call's arguments.
     */
    private final List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
    private AlipayRtcEngine engine;
    private AlipayRtcClient bob;
    /**
     * Written from listener callbacks and read by the test thread.
     */
    private volatile RoomInfo roomInfo;
    private volatile String roomCode;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // Gives the room config a one-second heartbeat, which roomLifeWithASecondParticipant
        // counts on.
        room.server.setHeartbeatInterval(1);
        engine = room.engine(app, new AlipayRtcEngineEventListener() {
            @Override
            public void onError(int error, String errorMsg, Bundle extra) {
                events.add("error:" + error);
            }

            @Override
            public void onRoomInfo(RoomInfo info) {
                roomInfo = info;
                events.add("room");
            }

            @Override
            public void onRecordInfo(String recordId) {
                events.add("record:" + recordId);
            }

            @Override
            public void onLeaveRoom(int result) {
                events.add("leave:" + result);
            }

            @Override
            public void onParticipantsEnter(List<ParticipantInfo> participants) {
                for (ParticipantInfo p : participants) {
                    events.add("joined:" + p.uid);
                }
            }

            @Override
            public void onParticipantsLeave(List<ParticipantLeaveInfo> participants) {
                for (ParticipantLeaveInfo p : participants) {
                    events.add("left:" + p.uid);
                }
            }

            @Override
            public void onPublishEvent(PublishConfig config, PublishEventCode code, String userId, FeedInfo feedInfo) {
                events.add("publish:" + code);
            }

            @Override
            public void onSubscribeNotify(FeedInfo feedInfo, String userId) {
                events.add("subscribedBy:" + userId);
            }
        });
        // Tests start with nothing published or subscribed; createRoomAndPublish turns publishing
        // on where a test needs it.
        engine.setAutoPublishSubscribe(false, false);
        engine.setInviteListener(new AlipayRtcEngineInviteListener() {
            @Override
            public void onReplyOfInviteNotify(ReplyOfInviteInfo replyInfo) {
                events.add("answered:" + replyInfo.inviteeUid + ":" + replyInfo.reply);
            }

            @Override
            public void onInviteResponse(String taskId, int code, String msg) {
                events.add("inviteResponse:" + code);
            }
        });
        engine.setImListener(new AlipayRtcEngineIMListener() {
            @Override
            public void onMsgSend(int code, String msg, long msgId) {
                events.add("sent:" + code + ":" + msgId);
            }
        });
        engine.setRemoteUserEventListener(new AlipayRtcEngineRemoteUserEventListener() {
            @Override
            public void onEvent(int eventType, String eventDesc, Map extra) {
                events.add("remoteEvent:" + eventType + ":" + eventDesc + ":" + extra);
            }
        });
        engine.setDragonflyListener(new DragonflyEventListener() {
            @Override
            public void onRoomCode(String code) {
                roomCode = code;
                events.add("roomCode");
            }

            @Override
            public void onCurrentOnlineUsers(List<String> users) {
                events.add("online:" + users);
            }
        });

        // the channel and the client get their report manager, as the engine's manager hands them on
        WebSocketProcessor bobChannel = new WebSocketProcessor(room.server.url());
        bobChannel.setReportManager(new ReportManager());
        bob = new AlipayRtcClient(bobChannel, AppRTCAudioManager.create(app));
        bob.setAutoPubSub(false, false);
        // Every listener method lands in this handler, so bob needs no per-method code. The
        // handler returns null for each call.
        bob.setEventListener((AlipayRtcClientEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AlipayRtcClientEventListener.class}, (proxy, method, args) -> {
                    // A call without arguments gives a one-element entry holding just the name; a
                    // two-argument call gives three elements.
                    Object[] call = new Object[args == null ? 1 : args.length + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    bobCalls.add(call);
                    return null;
                }));
        // Only the type and the description are kept, so awaitBob("onEvent", 329)[2] is the
        // description.
        bob.setRemoteUserEventListener((type, desc, extra) -> bobCalls.add(new Object[]{"onEvent", type, desc}));
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when the test already made bob leave, so every test ends with bob out of the
        // room and cleaned.
        bob.leaveRoom();
        bob.clean();
        // the engine outlives the test: its defaults come back
        engine.setAutoPublishSubscribe(true, true);
    }

    /** Lets 10 ms pass, on the clock of the delayed messages as well. */
    private static void tick() throws InterruptedException {
        // idleFor advances the main looper's clock and runs the delayed messages that fall due.
        // The real sleep gives the socket threads time as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /**
     * Compares the server's current count against an absolute target, so callers that only want
     * new messages add them to a count read first.
     */
    private void awaitReceived(int opcmd, int eventType, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (room.received(opcmd, eventType) < count && System.currentTimeMillis() < end) {
            tick();
        }
        assertTrue(opcmd + "/" + eventType + " received " + count + " times", room.received(opcmd, eventType) >= count);
    }

    private void await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            tick();
        }
        assertTrue("expected " + event + " in " + events, events.contains(event));
    }

    /** The first call of bob's listener with this name and first argument, when one is given. */
    private Object[] awaitBob(String method, Object... first) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object[] call : bobCalls) {
                if (call[0].equals(method) && (first.length == 0 || first[0].equals(call[1]))) {
                    return call;
                }
            }
            tick();
        }
        throw new AssertionError("expected " + method + Arrays.toString(first) + " from bob");
    }

    private void createRoom() throws InterruptedException {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "alice";
        params.bizName = "biz";
        engine.createRoom(params);
        // onRoomInfo stores roomInfo before it adds "room", so roomInfo is set once this returns.
        await("room");
    }

    /** A room whose creator publishes the camera at once. */
    private void createRoomAndPublish() throws InterruptedException {
        // tearDown puts the auto flags back to true, true afterwards.
        engine.setAutoPublishSubscribe(true, false);
        createRoom();
        await("publish:PUBLISH_SUCCESS");
    }

    private void bobJoins() throws InterruptedException {
        JoinRoomParams params = new JoinRoomParams();
        params.uid = "bob";
        params.bizName = "biz";
        // Reads roomInfo, so createRoom or createRoomAndPublish must run first.
        params.roomId = roomInfo.roomId;
        params.rtoken = roomInfo.rtoken;
        bob.joinRoom(params);
        awaitBob("onEnterRoom", 0);
    }

    /** Bob in a room of his own, so that he is online for invites. */
    private void bobOnline() throws InterruptedException {
        CreateRoomParams params = new CreateRoomParams();
        params.uid = "bob";
        params.bizName = "biz";
        bob.createRoom(params);
        awaitBob("onRoomInfo");
    }

    @Test
    public void roomLifeWithASecondParticipant() throws Exception {
        createRoom();
        // The server derives the record id from the room id.
        await("record:record-" + roomInfo.roomId);
        bobJoins();
        await("joined:bob");
        // The first argument is the list of members already present, with alice first.
        List<?> inRoom = (List<?>) awaitBob("onParticipantsEnter")[1];
        assertEquals("alice", ((ParticipantInfo) inRoom.get(0)).uid);

        // heartbeats every second, as the room config says
        int beats = room.received(1017, -1);
        // Waits for four heartbeats beyond those already counted, whatever ran before.
        awaitReceived(1017, -1, beats + 4);

        bob.leaveRoom();
        await("left:bob");
        engine.leaveRoom();
        await("leave:0");
        // At least two 1005 messages arrive in all once bob and then alice have left.
        awaitReceived(1005, -1, 2);
    }

    @Test
    public void aRefusedHeartbeatLeavesTheRoom() throws Exception {
        // From here the server answers every 1017 heartbeat with code 500.
        room.server.setReplyCode(1017, 500);
        createRoom();
        await("error:-114");
        await("leave:0");
    }

    @Test
    public void publishedCameraIsSubscribedByTheOtherClient() throws Exception {
        createRoomAndPublish();
        // Only subscribing is automatic for bob, so his first remote frame can only come from
        // alice's feed.
        bob.setAutoPubSub(false, true);
        bobJoins();
        awaitBob("onRemoteViewFirstFrame");
        await("subscribedBy:bob");
    }

    @Test
    public void lowBandwidthStopsTheLocalVideo() throws Exception {
        createRoomAndPublish();
        ConfigManager.CommonConfig config = ConfigManager.getInstance().getCommonConfig();
        int threshold = config.lowBandwidthThreshold;
        boolean stopVideo = config.lowBandwidthStopVideo;
        // With the threshold at Integer.MAX_VALUE, any measured bandwidth counts as low. The
        // finally block restores both values in the shared ConfigManager instance.
        config.lowBandwidthThreshold = Integer.MAX_VALUE;
        config.lowBandwidthStopVideo = true;
        try {
            awaitReceived(1070, 321, 1);
        } finally {
            config.lowBandwidthThreshold = threshold;
            config.lowBandwidthStopVideo = stopVideo;
        }
    }

    @Test
    public void inviteAndReply() throws Exception {
        bobOnline();
        createRoom();
        InviteParams invite = new InviteParams();
        invite.inviteeUid = "carol";
        engine.invite(invite);
        // carol was never brought online, unlike bob through bobOnline, and the invite for her
        // gets code 4.
        await("inviteResponse:4");

        invite.inviteeUid = "bob";
        invite.extraInfo = "call";
        // The same InviteParams object is reused, with the invitee and extraInfo changed.
        String taskId = engine.invite(invite);
        await("inviteResponse:0");
        InviteInfo info = (InviteInfo) awaitBob("onInviteNotify")[1];
        assertEquals("alice", info.inviterUid);
        assertEquals(roomInfo.roomId, info.roomId);
        assertEquals("call", info.extraInfo);

        ReplyOfInviteParam reply = new ReplyOfInviteParam();
        reply.inviterUid = "alice";
        reply.reply = 1;
        reply.roomId = info.roomId;
        reply.uid = "bob";
        reply.inviteTaskId = taskId;
        bob.replyInvite(reply);
        // The first wait blocks until the reply response arrives; the second returns that same
        // recorded call, whose index 2 holds the code.
        awaitBob("onReplyResponse", taskId);
        assertEquals(0, awaitBob("onReplyResponse", taskId)[2]);
        await("answered:bob:1");
    }

    @Test
    public void unansweredInviteAndReplyTimeOut() throws Exception {
        bobOnline();
        createRoom();
        InviteParams invite = new InviteParams();
        invite.inviteeUid = "bob";
        // One-unit timeout; with bob never answering, the engine reports answer 4 for him.
        invite.timeout = 1;
        String taskId = engine.invite(invite);
        await("inviteResponse:0");
        // accepted by the server, never answered: the timeout stands for the answer
        await("answered:bob:4");

        // The server stops replying to 1027, so bob's reply with timeout 1 ends with code 5.
        room.server.dropReplies(1027);
        ReplyOfInviteParam reply = new ReplyOfInviteParam();
        reply.inviterUid = "alice";
        reply.uid = "bob";
        reply.inviteTaskId = taskId;
        reply.timeout = 1;
        bob.replyInvite(reply);
        assertEquals(5, awaitBob("onReplyResponse", taskId)[2]);
        // the timed-out reply no longer blocks another one for the same task
        bob.replyInvite(reply);
        // Thirty ticks give bob's second reply at least 300 ms to produce a response with code 3;
        // none may appear.
        for (int i = 0; i < 30; i++) {
            tick();
        }
        int refused = 0;
        for (Object[] call : bobCalls) {
            refused += call[0].equals("onReplyResponse") && call[2].equals(3) ? 1 : 0;
        }
        assertEquals(0, refused);
    }

    @Test
    public void roomMessagesReachTheNamedUsers() throws Exception {
        createRoom();
        bobJoins();
        Msg4Send msg = new Msg4Send();
        msg.users = Collections.singletonList("bob");
        msg.msg = "hello";
        // msgId 7 must come back both in alice's send result and in bob's received message.
        msg.msgId = 7;
        engine.sendMessage(msg);
        await("sent:0:7");
        Msg4Receive received = (Msg4Receive) awaitBob("onMsgReceive")[1];
        assertEquals("hello", received.msg);
        assertEquals("alice", received.user);
        assertEquals(7, received.msgId);
    }

    @Test
    public void eventReportsReachTheOthersInTheRoom() throws Exception {
        createRoom();
        bobJoins();
        // alice switching to the earpiece reaches bob as remote event 329.
        engine.enableSpeaker(false);
        assertEquals("CHANGE_TO_EARPIECE", awaitBob("onEvent", 329)[2]);

        // 601 is kept from the engine's listener; the others are handed on
        bob.reportEventToServer(601, "hidden");
        bob.reportEventToServer(391, "shown", "{\"k\":1}");
        await("remoteEvent:391:shown:{\"k\":1}");
        // Checks the whole event list, because the report of 601 must not reach alice's remote
        // user listener at all.
        assertFalse(events.toString().contains("hidden"));

        // outside a room nothing is reported
        bob.leaveRoom();
        // Count taken after leaving, so a 1070 message from bob after this point would raise it.
        int before = room.received(1070, -1);
        bob.reportEventToServer(391, "late");
        for (int i = 0; i < 30; i++) {
            tick();
        }
        assertEquals(before, room.received(1070, -1));
    }

    @Test
    public void registeredDeviceGetsARoomCodeThatOthersJoinBy() throws Exception {
        DeviceRegisterReq register = new DeviceRegisterReq();
        register.bizName = "biz";
        register.uid = "alice";
        register.sign = "sig";
        engine.doRegister(register);
        await("online:[alice]");
        await("roomCode");

        // The same request object is reused for bob, with only the uid changed.
        register.uid = "bob";
        bob.doRegister(register);
        awaitBob("onRoomCode");
        // bob leaves first and then joins by alice's code, and alice must see him join.
        bob.leaveRoom();
        bob.joinCode(roomCode);
        awaitBob("onEnterRoom", 0);
        await("joined:bob");
    }
}
