package signalling;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the RTC signalling server (a server that can't be had), on 127.0.0.1 over
 * Java-WebSocket's server. It speaks the JSON protocol of artvc's ProtocolUtils: it keeps rooms,
 * their sessions, published feeds and the streams of each publish and subscribe, and plays the
 * media server's part in the SDP exchange: a publisher's offer is answered with its own m-lines
 * turned to recvonly, and a subscriber is offered the publisher's m-lines turned to sendonly. It
 * pushes joins, leaves, feeds, subscriptions, invites and their answers, room messages and the
 * event reports of the others in a room (as remote user events), and serves device registration
 * with room codes. Every reply echoes the request's requestId; every push has a new one.
 * Error codes: 400 bad request, 401 unknown device token, 403 wrong room token, 404 not found.
 */
public class SignalServer extends WebSocketServer {
    /** Config of every stream: no forced relay; quality reports every 5 s, after a minute every 10 s. */
    private static final String STREAM_CONFIG = "{\"forceRelay\":false,\"qualityReport\":{\"step1Ts\":0,"
            + "\"rpcInterval1\":5,\"sampleInterval1\":1,\"step2Ts\":60,\"rpcInterval2\":10,\"sampleInterval2\":2}}";
    /** Lifetime in seconds of the room codes given out. */
    private static final int ROOM_CODE_EXPIRY = 60;
    private final CountDownLatch listening = new CountDownLatch(1);
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final Map<String, WebSocket> uidConnections = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Room> roomCodes = new HashMap<>();
    private final Set<Integer> dropped = new HashSet<>();
    private final Map<Integer, Integer> replyCodes = new HashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private long ids;
    private int heartbeatInterval = 5;

    private static final class Room {
        String id;
        String rtoken;
        String recordId;
        final Map<String, Session> members = new LinkedHashMap<>();
    }

    private static final class Session {
        String id;
        String uid;
        WebSocket conn;
        Room room;
    }

    /** A publish stream is also the feed that others subscribe to; feed id and stream id match. */
    private static final class Stream {
        String id;
        Session session;
        String tag;
        boolean audio;
        boolean video;
        String sdp;
        Stream feed;
    }

    private static final class Invite {
        String taskId;
        Session inviter;
        String invitee;
    }

    private static final class Device {
        String uid;
        String bizName;
    }

    /** Port 0 picks a free port. */
    public SignalServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts, waits until it listens and returns its URL. */
    public String startAndWait() throws InterruptedException {
        start();
        listening.await(10, TimeUnit.SECONDS);
        return url();
    }

    /** Heartbeat interval in seconds that rooms and devices are told. */
    public synchronized void setHeartbeatInterval(int seconds) {
        heartbeatInterval = seconds;
    }

    /** The address clients connect to, once started. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/artvc";
    }

    /** Every message received so far, in order. */
    public List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** Test hook: requests with this opcmd are taken in but never answered. */
    public synchronized void dropReplies(int opcmd) {
        dropped.add(opcmd);
    }

    /** Test hook: requests with this opcmd are refused with this code, changing nothing. */
    public synchronized void setReplyCode(int opcmd, int code) {
        replyCodes.put(opcmd, code);
    }

    /** Test hook: sends a frame to each session of a user, as a push. */
    public synchronized void push(String uid, JSONObject frame) {
        for (Session session : new ArrayList<>(sessions.values())) {
            if (uid.equals(session.uid)) {
                push(session, frame.getIntValue("opcmd"), frame);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        System.out.println("signalling server on " + new SignalServer(port).startAndWait());
    }

    @Override
    public void onStart() {
        listening.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JSONObject in = JSON.parseObject(message);
        received.add(in);
        if (in.get("info") instanceof JSONObject) {
            // quality and time reports carry their fields in "info"
            in.putAll(in.getJSONObject("info"));
        }
        int opcmd = in.getIntValue("opcmd");
        Session session = sessions.get(in.getString("sessionId"));
        if (session != null) {
            // a client that reconnected goes on with its session on the new link
            session.conn = conn;
        }
        if (in.getString("uid") != null) {
            uidConnections.put(in.getString("uid"), conn);
        }
        // the reply opcmd is the request's + 1, except for event reports, which keep 1070
        JSONObject out = new JSONObject();
        out.put("opcmd", opcmd == 1070 ? 1070 : opcmd + 1);
        out.put("requestId", in.getLongValue("requestId"));
        if (replyCodes.containsKey(opcmd)) {
            fail(out, replyCodes.get(opcmd), "refused");
            conn.send(out.toJSONString());
            return;
        }
        List<Runnable> after = new ArrayList<>();
        switch (opcmd) {
            case 1001:
                createRoom(conn, in, out, after);
                break;
            case 1003:
                joinRoom(conn, in, out, after);
                break;
            case 1005:
                if (check(session, out)) {
                    leave(session, 0);
                }
                break;
            case 1007:
                publish(session, in, out);
                break;
            case 1009:
                subscribe(session, in, out, after);
                break;
            case 1011:
                p2p(session, in, out, after);
                break;
            case 1013:
            case 1015:
                Stream stream = stream(session, in, out);
                if (stream != null) {
                    removeStream(stream, true);
                }
                break;
            case 1017:
                check(session, out);
                break;
            case 1021:
            case 1023:
                out.put("streamId", in.getString("streamId"));
                check(session, out);
                break;
            case 1025:
                invite(session, in, out, after);
                break;
            case 1027:
                replyInvite(in, out, after);
                break;
            case 1029:
                roomMessage(session, in, out, after);
                break;
            case 1070:
                eventReport(session, in, out);
                break;
            case 1201:
                registerDevice(in, out);
                break;
            case 1203:
                device(in, out);
                break;
            case 1205:
                onlineDevices(in, out);
                break;
            case 1207:
                roomCode(in, out);
                break;
            case 1209:
                roomInfo(in, out);
                break;
            default:
                // acks and anything unknown are not answered
                return;
        }
        if (!dropped.contains(opcmd)) {
            conn.send(out.toJSONString());
            for (Runnable push : after) {
                push.run();
            }
        }
    }

    private boolean check(Session session, JSONObject out) {
        if (session == null) {
            return fail(out, 404, "session not found");
        }
        out.put("code", 0);
        return true;
    }

    private static boolean fail(JSONObject out, int code, String msg) {
        out.put("code", code);
        out.put("msg", msg);
        return false;
    }

    private void createRoom(WebSocket conn, JSONObject in, JSONObject out, List<Runnable> after) {
        if (isEmpty(in.getString("uid"))) {
            fail(out, 400, "uid is required");
            return;
        }
        Room room = new Room();
        room.id = "room-" + (++ids);
        room.rtoken = Long.toHexString(Double.doubleToLongBits(Math.random()));
        room.recordId = "record-" + room.id;
        rooms.put(room.id, room);
        enter(conn, in, room, out, after);
    }

    private void joinRoom(WebSocket conn, JSONObject in, JSONObject out, List<Runnable> after) {
        Room room = rooms.get(in.getString("roomId"));
        if (isEmpty(in.getString("uid"))) {
            fail(out, 400, "uid is required");
        } else if (room == null) {
            fail(out, 404, "room not found");
        } else if (!room.rtoken.equals(in.getString("rtoken"))) {
            fail(out, 403, "wrong rtoken");
        } else {
            enter(conn, in, room, out, after);
        }
    }

    private void enter(final WebSocket conn, JSONObject in, Room room, JSONObject out, List<Runnable> after) {
        final Session session = new Session();
        session.id = "session-" + (++ids);
        session.uid = in.getString("uid");
        session.conn = conn;
        session.room = room;
        JSONObject config = new JSONObject();
        config.put("heartbeatInterval", heartbeatInterval);
        config.put("forceRelay", false);
        JSONObject extra = new JSONObject();
        extra.put("recordId", room.recordId);
        out.put("code", 0);
        out.put("roomId", room.id);
        out.put("rtoken", room.rtoken);
        out.put("sessionId", session.id);
        out.put("config", config.toJSONString());
        out.put("extraInfo", extra.toJSONString());
        if (!room.members.isEmpty()) {
            JSONArray participants = new JSONArray();
            for (Session other : room.members.values()) {
                JSONObject p = new JSONObject();
                p.put("uid", other.uid);
                p.put("userType", 0);
                JSONArray publish = new JSONArray();
                JSONArray subscribe = new JSONArray();
                for (Stream s : streams.values()) {
                    if (s.session == other && s.feed == null && s.sdp != null) {
                        publish.add(feed(s));
                    } else if (s.session == other && s.feed != null) {
                        JSONObject f = feed(s.feed);
                        f.put("feedUid", s.feed.session.uid);
                        subscribe.add(f);
                    }
                }
                p.put("publish", publish);
                p.put("subscribe", subscribe);
                participants.add(p);
            }
            JSONObject others = new JSONObject();
            others.put("participants", participants);
            after.add(() -> push(session, 1222, others));
            JSONObject joined = new JSONObject();
            joined.put("participant", session.uid);
            joined.put("userType", 0);
            for (Session other : room.members.values()) {
                after.add(() -> push(other, 1224, joined));
            }
        }
        room.members.put(session.id, session);
        sessions.put(session.id, session);
    }

    private void leave(Session session, int exitType) {
        for (Stream s : new ArrayList<>(streams.values())) {
            if (s.session == session) {
                removeStream(s, true);
            }
        }
        sessions.remove(session.id);
        Room room = session.room;
        room.members.remove(session.id);
        JSONObject left = new JSONObject();
        left.put("participant", session.uid);
        left.put("exitType", exitType);
        left.put("userType", 0);
        pushRoom(room, null, 1234, left);
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
            roomCodes.values().removeIf(r -> r == room);
        }
    }

    private void publish(Session session, JSONObject in, JSONObject out) {
        out.put("tag", in.getString("tag"));
        if (!check(session, out)) {
            return;
        }
        newStream(session, in, out).tag = in.getString("tag");
    }

    private void subscribe(final Session session, JSONObject in, JSONObject out, List<Runnable> after) {
        out.put("feedId", in.getString("feedId"));
        if (!check(session, out)) {
            return;
        }
        final Stream feed = streams.get(in.getString("feedId"));
        if (feed == null || feed.feed != null || feed.sdp == null || feed.session.room != session.room) {
            fail(out, 404, "feed not found");
            return;
        }
        final Stream stream = newStream(session, in, out);
        stream.feed = feed;
        final JSONObject offer = new JSONObject();
        offer.put("streamId", stream.id);
        offer.put("type", "offer");
        offer.put("sdp", direct(feed.sdp, "sendonly", stream.audio, stream.video));
        after.add(() -> push(session, 1228, offer));
        final JSONObject subscribed = new JSONObject();
        subscribed.put("subscriber", session.uid);
        subscribed.put("userType", 0);
        subscribed.put("feed", feed(feed));
        after.add(() -> push(feed.session, 1232, subscribed));
    }

    private void p2p(final Session session, JSONObject in, JSONObject out, List<Runnable> after) {
        final Stream stream = stream(session, in, out);
        if (stream == null || !"offer".equals(in.getString("type")) || stream.feed != null) {
            // candidates and a subscriber's answer need nothing from the media side here
            return;
        }
        stream.sdp = in.getString("sdp");
        final JSONObject answer = new JSONObject();
        answer.put("streamId", stream.id);
        answer.put("type", "answer");
        answer.put("sdp", direct(stream.sdp, "recvonly", true, true));
        after.add(() -> push(session, 1228, answer));
        JSONObject published = new JSONObject();
        published.put("feed", feed(stream));
        pushRoom(session.room, session, 1226, published, after);
    }

    /** A new stream of the session with the media the request enables, told in the reply. */
    private Stream newStream(Session session, JSONObject in, JSONObject out) {
        Stream stream = new Stream();
        stream.id = "stream-" + (++ids);
        stream.session = session;
        stream.audio = in.getBooleanValue("audioEnable");
        stream.video = in.getBooleanValue("videoEnable");
        streams.put(stream.id, stream);
        out.put("streamId", stream.id);
        out.put("iceServers", "[]");
        out.put("config", STREAM_CONFIG);
        return stream;
    }

    private Stream stream(Session session, JSONObject in, JSONObject out) {
        out.put("streamId", in.getString("streamId"));
        if (!check(session, out)) {
            return null;
        }
        Stream stream = streams.get(in.getString("streamId"));
        if (stream == null || stream.session != session) {
            fail(out, 404, "stream not found");
            return null;
        }
        return stream;
    }

    /** Drops a stream; with notify, the others hear of a withdrawn feed or subscription. */
    private void removeStream(Stream stream, boolean notify) {
        streams.remove(stream.id);
        if (stream.feed != null) {
            if (notify) {
                JSONObject cancelled = new JSONObject();
                cancelled.put("unsubscriber", stream.session.uid);
                cancelled.put("userType", 0);
                cancelled.put("feed", feed(stream.feed));
                push(stream.feed.session, 1236, cancelled);
            }
            return;
        }
        for (Stream s : new ArrayList<>(streams.values())) {
            if (s.feed == stream) {
                removeStream(s, false);
            }
        }
        if (notify && stream.sdp != null) {
            JSONObject withdrawn = new JSONObject();
            withdrawn.put("feed", feed(stream));
            pushRoom(stream.session.room, stream.session, 1230, withdrawn);
        }
    }

    private void invite(Session session, JSONObject in, JSONObject out, List<Runnable> after) {
        String taskId = in.getString("inviteTaskId");
        out.put("inviteId", taskId);
        if (!check(session, out)) {
            return;
        }
        final WebSocket invitee = uidConnections.get(in.getString("inviteeUid"));
        if (invitee == null || !invitee.isOpen()) {
            fail(out, 404, "invitee offline");
            return;
        }
        Invite invite = new Invite();
        invite.taskId = taskId;
        invite.inviter = session;
        invite.invitee = in.getString("inviteeUid");
        invites.put(taskId, invite);
        final JSONObject notify = new JSONObject();
        notify.put("opcmd", 1238);
        notify.put("roomId", session.room.id);
        notify.put("rtoken", session.room.rtoken);
        notify.put("inviterUid", session.uid);
        notify.put("extraInfo", in.getString("extraInfo"));
        after.add(() -> {
            notify.put("requestId", ++ids);
            invitee.send(notify.toJSONString());
        });
    }

    private void replyInvite(JSONObject in, JSONObject out, List<Runnable> after) {
        String taskId = in.getString("inviteTaskId");
        out.put("inviteId", taskId);
        Invite invite = invites.get(taskId);
        if (invite == null || !invite.invitee.equals(in.getString("uid"))) {
            fail(out, 404, "invite not found");
            return;
        }
        invites.remove(taskId);
        out.put("code", 0);
        if (sessions.containsKey(invite.inviter.id)) {
            JSONObject flags = new JSONObject();
            flags.put("audioEnable", in.getBooleanValue("audioEnable") ? 1 : 0);
            flags.put("videoEnable", in.getBooleanValue("videoEnable") ? 1 : 0);
            final JSONObject answered = new JSONObject();
            answered.put("roomId", invite.inviter.room.id);
            answered.put("invitee", invite.invitee);
            answered.put("reply", in.getIntValue("reply"));
            answered.put("inviteId", taskId);
            answered.put("inviteInfo", flags);
            final Session inviter = invite.inviter;
            after.add(() -> push(inviter, 1240, answered));
        }
    }

    private void roomMessage(Session session, JSONObject in, JSONObject out, List<Runnable> after) {
        if (!check(session, out)) {
            return;
        }
        JSONArray users = in.getJSONArray("users");
        JSONObject message = new JSONObject();
        message.put("msg", in.getString("msg"));
        message.put("uid", session.uid);
        message.put("msgId", in.getLongValue("msgId"));
        message.put("timestamp", in.getLongValue("timestamp"));
        for (final Session other : session.room.members.values()) {
            if (other != session && (users == null || users.isEmpty() || users.contains(other.uid))) {
                after.add(() -> push(other, 1242, message));
            }
        }
    }

    private void eventReport(Session session, JSONObject in, JSONObject out) {
        if (!check(session, out)) {
            return;
        }
        JSONObject event = new JSONObject();
        event.put("eventType", in.getIntValue("eventType"));
        event.put("eventDesc", in.getString("eventDesc"));
        event.put("eventExtra", in.getString("eventExtra"));
        pushRoom(session.room, session, 1258, event);
    }

    private void registerDevice(JSONObject in, JSONObject out) {
        if (isEmpty(in.getString("uid"))) {
            fail(out, 400, "uid is required");
            return;
        }
        Device device = new Device();
        device.uid = in.getString("uid");
        device.bizName = in.getString("bizName");
        String token = "token-" + (++ids);
        devices.put(token, device);
        out.put("code", 0);
        out.put("token", token);
        out.put("heartbeatInterval", heartbeatInterval);
    }

    private Device device(JSONObject in, JSONObject out) {
        Device device = devices.get(in.getString("token"));
        if (device == null) {
            fail(out, 401, "unknown device token");
            return null;
        }
        out.put("code", 0);
        return device;
    }

    private void onlineDevices(JSONObject in, JSONObject out) {
        Device self = device(in, out);
        if (self == null) {
            return;
        }
        JSONArray online = new JSONArray();
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            Device d = entry.getValue();
            WebSocket conn = uidConnections.get(d.uid);
            if (Objects.equals(d.bizName, self.bizName) && conn != null && conn.isOpen() && !online.contains(d.uid)) {
                online.add(d.uid);
            }
        }
        out.put("devices", online);
    }

    private void roomCode(JSONObject in, JSONObject out) {
        if (device(in, out) == null) {
            return;
        }
        Room room = rooms.get(in.getString("roomId"));
        if (room == null) {
            fail(out, 404, "room not found");
            return;
        }
        String code = String.format("%06d", ++ids % 1000000);
        roomCodes.put(code, room);
        out.put("roomCode", code);
        out.put("expired", ROOM_CODE_EXPIRY);
    }

    private void roomInfo(JSONObject in, JSONObject out) {
        if (device(in, out) == null) {
            return;
        }
        Room room = roomCodes.get(in.getString("roomCode"));
        if (room == null) {
            fail(out, 404, "room code not found");
            return;
        }
        out.put("roomId", room.id);
        out.put("rtoken", room.rtoken);
    }

    private static JSONObject feed(Stream stream) {
        JSONObject feed = new JSONObject();
        feed.put("uid", stream.session.uid);
        feed.put("feedId", stream.id);
        feed.put("tag", stream.tag);
        feed.put("userType", 0);
        return feed;
    }

    /** The m-lines of sdp with the given direction; kinds not asked for are dropped. */
    private static String direct(String sdp, String direction, boolean audio, boolean video) {
        StringBuilder out = new StringBuilder();
        boolean keep = true;
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("m=")) {
                keep = line.startsWith("m=audio") ? audio : !line.startsWith("m=video") || video;
            }
            if (keep) {
                boolean isDirection = line.equals("a=sendrecv") || line.equals("a=sendonly")
                        || line.equals("a=recvonly") || line.equals("a=inactive");
                out.append(isDirection ? "a=" + direction : line).append("\r\n");
            }
        }
        return out.toString();
    }

    private void pushRoom(Room room, Session except, int opcmd, JSONObject body) {
        for (Session other : new ArrayList<>(room.members.values())) {
            if (other != except) {
                push(other, opcmd, body);
            }
        }
    }

    private void pushRoom(Room room, Session except, final int opcmd, final JSONObject body, List<Runnable> after) {
        for (final Session other : room.members.values()) {
            if (other != except) {
                after.add(() -> push(other, opcmd, body));
            }
        }
    }

    /** Sends a push to one session, with that session's id and a new requestId. */
    private void push(Session to, int opcmd, JSONObject body) {
        JSONObject msg = new JSONObject(new LinkedHashMap<>(body));
        msg.put("opcmd", opcmd);
        msg.put("requestId", ++ids);
        msg.put("sessionId", to.id);
        if (to.conn.isOpen()) {
            to.conn.send(msg.toJSONString());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
