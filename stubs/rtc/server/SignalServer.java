package rtc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the RTC signalling server (a server that can't be had), on 127.0.0.1 at a free
 * port. It keeps rooms, sessions, feeds and streams and plays the media server's side of the
 * protocol: it answers each request (opcmd + 1, same requestId), answers a publisher's offer,
 * offers each subscribed feed, and pushes joins, leaves, feeds, invites, messages and device
 * room codes to the sessions concerned, each push with a fresh requestId and the target's
 * sessionId. setReplyCode and dropReplies let a caller answer an opcmd with an error or not at
 * all.
 */
public class SignalServer extends WebSocketServer {
    private static final String CONFIG = "{\"heartbeatInterval\":5,\"qualityReport\":{\"step1Ts\":0,"
            + "\"rpcInterval1\":5,\"sampleInterval1\":1,\"step2Ts\":60,\"rpcInterval2\":10,\"sampleInterval2\":2}}";

    private static class Session {
        String sessionId;
        String uid;
        String roomId;
        WebSocket conn;
        final Map<String, String> publishTags = new HashMap<>();
    }

    private static class Room {
        String roomId;
        String rtoken;
        final List<Session> sessions = new CopyOnWriteArrayList<>();
    }

    private final AtomicLong pushIds = new AtomicLong(1);
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> users = new ConcurrentHashMap<>();
    private final Map<String, String[]> roomCodes = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> replyCodes = new ConcurrentHashMap<>();
    private final Set<Integer> dropped = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public SignalServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** The address clients connect to, once started. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/artvc";
    }

    public void setReplyCode(int opcmd, int code) {
        replyCodes.put(opcmd, code);
    }

    public void dropReplies(int opcmd) {
        dropped.add(opcmd);
    }

    /** Every frame received so far, in order. */
    public List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** Sends a frame to the session of a user, with a fresh requestId and that sessionId. */
    public void push(String uid, JSONObject frame) {
        for (Session s : sessions.values()) {
            if (uid.equals(s.uid)) {
                send(s, frame);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Session s : sessions.values()) {
            if (s.conn == conn) {
                leave(s);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject req = JSON.parseObject(message);
        received.add(req);
        int opcmd = req.getIntValue("opcmd");
        Session session = req.getString("sessionId") != null ? sessions.get(req.getString("sessionId")) : null;
        if (req.getString("uid") != null) {
            users.put(req.getString("uid"), conn);
        }
        if (session != null) {
            session.conn = conn;
        }
        if (dropped.contains(opcmd)) {
            return;
        }
        JSONObject reply = new JSONObject();
        reply.put("opcmd", opcmd == 1070 ? 1070 : opcmd + 1);
        reply.put("requestId", req.getLongValue("requestId"));
        reply.put("code", replyCodes.getOrDefault(opcmd, 0));
        reply.put("msg", "");
        boolean ok = reply.getIntValue("code") == 0;
        List<Runnable> after = new ArrayList<>();
        switch (opcmd) {
            case 1001:
            case 1003: {
                Room room;
                if (opcmd == 1001) {
                    room = new Room();
                    room.roomId = "room" + ids.incrementAndGet();
                    room.rtoken = "rtoken" + ids.incrementAndGet();
                    if (ok) {
                        rooms.put(room.roomId, room);
                    }
                } else {
                    room = rooms.get(req.getString("roomId"));
                    if (room == null || !room.rtoken.equals(req.getString("rtoken"))) {
                        reply.put("code", 404);
                        reply.put("msg", "no such room");
                        ok = false;
                    }
                }
                if (!ok) {
                    break;
                }
                Session s = new Session();
                s.sessionId = "session" + ids.incrementAndGet();
                s.uid = req.getString("uid");
                s.roomId = room.roomId;
                s.conn = conn;
                reply.put("roomId", room.roomId);
                reply.put("rtoken", room.rtoken);
                reply.put("sessionId", s.sessionId);
                reply.put("config", CONFIG);
                reply.put("extraInfo", "{\"recordId\":\"record-" + room.roomId + "\"}");
                after.add(() -> join(room, s));
                break;
            }
            case 1005:
                if (session != null) {
                    after.add(() -> leave(session));
                }
                break;
            case 1007: {
                String streamId = "stream" + ids.incrementAndGet();
                reply.put("tag", req.getString("tag"));
                reply.put("streamId", streamId);
                reply.put("iceServers", "[]");
                reply.put("config", CONFIG);
                if (ok && session != null) {
                    session.publishTags.put(streamId, req.getString("tag"));
                }
                break;
            }
            case 1009: {
                String feedId = req.getString("feedId");
                Session publisher = publisherOf(feedId);
                if (publisher == null) {
                    reply.put("code", 404);
                    reply.put("msg", "no such feed");
                    ok = false;
                }
                String streamId = "stream" + ids.incrementAndGet();
                reply.put("feedId", feedId);
                reply.put("streamId", streamId);
                reply.put("iceServers", "[]");
                reply.put("config", CONFIG);
                if (ok && session != null) {
                    boolean video = req.getBooleanValue("videoEnable");
                    boolean audio = req.getBooleanValue("audioEnable");
                    after.add(() -> {
                        send(session, p2p(streamId, "offer", sdp("sendonly", audio, video)));
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1232);
                        notify.put("subscriber", session.uid);
                        notify.put("userType", 0);
                        notify.put("feed", feed(publisher, feedId, false));
                        send(publisher, notify);
                    });
                }
                break;
            }
            case 1011:
                reply.put("streamId", req.getString("streamId"));
                if ("offer".equals(req.getString("type")) && session != null) {
                    String streamId = req.getString("streamId");
                    String offer = req.getString("sdp");
                    after.add(() -> {
                        send(session, p2p(streamId, "answer", offer.replace("a=sendrecv", "a=recvonly")));
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1226);
                        notify.put("feed", feed(session, streamId, true));
                        others(session, notify);
                    });
                }
                break;
            case 1013:
            case 1015: {
                String streamId = req.getString("streamId");
                reply.put("streamId", streamId);
                if (opcmd == 1013 && session != null && session.publishTags.remove(streamId) != null) {
                    after.add(() -> {
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1230);
                        notify.put("feed", feed(session, streamId, false));
                        others(session, notify);
                    });
                }
                break;
            }
            case 1021:
            case 1023:
                reply.put("streamId", req.getJSONObject("info") != null ? req.getJSONObject("info").getString("streamId") : null);
                break;
            case 1025: {
                reply.put("inviteId", req.getString("inviteTaskId"));
                WebSocket invitee = users.get(String.valueOf(req.getString("inviteeUid")));
                if (ok && session != null && invitee != null) {
                    Room room = rooms.get(session.roomId);
                    after.add(() -> {
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1238);
                        notify.put("roomId", room.roomId);
                        notify.put("rtoken", room.rtoken);
                        notify.put("inviterUid", session.uid);
                        notify.put("extraInfo", req.getString("extraInfo"));
                        notify.put("inviteId", req.getString("inviteTaskId"));
                        notify.put("requestId", pushIds.incrementAndGet());
                        invitee.send(notify.toJSONString());
                    });
                }
                break;
            }
            case 1027:
                reply.put("inviteId", req.getString("inviteTaskId"));
                if (ok) {
                    after.add(() -> {
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1240);
                        notify.put("roomId", req.getString("roomId"));
                        notify.put("invitee", req.getString("uid"));
                        notify.put("reply", req.getIntValue("reply"));
                        notify.put("inviteId", req.getString("inviteTaskId"));
                        JSONObject info = new JSONObject();
                        info.put("audioEnable", req.getBooleanValue("audioEnable") ? 1 : 0);
                        info.put("videoEnable", req.getBooleanValue("videoEnable") ? 1 : 0);
                        notify.put("inviteInfo", info);
                        push(req.getString("inviterUid"), notify);
                    });
                }
                break;
            case 1029:
                if (ok && session != null) {
                    after.add(() -> {
                        JSONArray to = req.getJSONArray("users");
                        JSONObject notify = new JSONObject();
                        notify.put("opcmd", 1242);
                        notify.put("msg", req.getString("msg"));
                        notify.put("uid", session.uid);
                        notify.put("msgId", req.getLongValue("msgId"));
                        notify.put("timestamp", req.getLongValue("timestamp"));
                        for (Session other : rooms.get(session.roomId).sessions) {
                            if (other != session && (to == null || to.isEmpty() || to.contains(other.uid))) {
                                send(other, notify);
                            }
                        }
                    });
                }
                break;
            case 1201:
                reply.put("token", "token-" + req.getString("uid"));
                reply.put("heartbeatInterval", 5);
                break;
            case 1205: {
                JSONArray devices = new JSONArray();
                devices.addAll(users.keySet());
                reply.put("devices", devices);
                break;
            }
            case 1207: {
                Room room = rooms.get(req.getString("roomId"));
                if (room == null) {
                    reply.put("code", 404);
                    break;
                }
                String code = String.valueOf(100000 + ids.incrementAndGet());
                roomCodes.put(code, new String[]{room.roomId, room.rtoken});
                reply.put("roomCode", code);
                reply.put("expired", 60);
                break;
            }
            case 1209: {
                String[] room = roomCodes.get(String.valueOf(req.getString("roomCode")));
                if (room == null) {
                    reply.put("code", 404);
                    reply.put("msg", "no such room code");
                } else {
                    reply.put("roomId", room[0]);
                    reply.put("rtoken", room[1]);
                }
                break;
            }
            case 1050:
                return;
            default:
                break;
        }
        conn.send(reply.toJSONString());
        for (Runnable r : after) {
            r.run();
        }
    }

    private void join(Room room, Session s) {
        JSONArray participants = new JSONArray();
        for (Session other : room.sessions) {
            JSONObject p = new JSONObject();
            p.put("uid", other.uid);
            p.put("userType", 0);
            JSONArray publish = new JSONArray();
            for (Map.Entry<String, String> e : other.publishTags.entrySet()) {
                JSONObject f = new JSONObject();
                f.put("feedId", e.getKey());
                f.put("tag", e.getValue());
                publish.add(f);
            }
            p.put("publish", publish);
            p.put("subscribe", new JSONArray());
            participants.add(p);
        }
        room.sessions.add(s);
        sessions.put(s.sessionId, s);
        JSONObject existing = new JSONObject();
        existing.put("opcmd", 1222);
        existing.put("participants", participants);
        send(s, existing);
        JSONObject notify = new JSONObject();
        notify.put("opcmd", 1224);
        notify.put("participant", s.uid);
        notify.put("userType", 0);
        others(s, notify);
    }

    private void leave(Session s) {
        if (sessions.remove(s.sessionId) == null) {
            return;
        }
        Room room = rooms.get(s.roomId);
        room.sessions.remove(s);
        for (String streamId : s.publishTags.keySet()) {
            JSONObject notify = new JSONObject();
            notify.put("opcmd", 1230);
            notify.put("feed", feed(s, streamId, false));
            others(s, notify);
        }
        JSONObject notify = new JSONObject();
        notify.put("opcmd", 1234);
        notify.put("participant", s.uid);
        notify.put("exitType", 0);
        notify.put("userType", 0);
        others(s, notify);
    }

    private Session publisherOf(String feedId) {
        for (Session s : sessions.values()) {
            if (s.publishTags.containsKey(feedId)) {
                return s;
            }
        }
        return null;
    }

    private JSONObject feed(Session publisher, String feedId, boolean withTag) {
        JSONObject feed = new JSONObject();
        feed.put("uid", publisher.uid);
        feed.put("feedId", feedId);
        feed.put("userType", 0);
        if (withTag) {
            feed.put("tag", publisher.publishTags.get(feedId));
        }
        return feed;
    }

    private static JSONObject p2p(String streamId, String type, String sdp) {
        JSONObject frame = new JSONObject();
        frame.put("opcmd", 1228);
        frame.put("streamId", streamId);
        frame.put("type", type);
        frame.put("sdp", sdp);
        frame.put("candidates", new JSONArray());
        return frame;
    }

    private static String sdp(String direction, boolean audio, boolean video) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=").append(direction).append("\r\n");
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=").append(direction).append("\r\n");
        }
        return sdp.toString();
    }

    private void others(Session from, JSONObject frame) {
        Room room = rooms.get(from.roomId);
        if (room == null) {
            return;
        }
        for (Session s : room.sessions) {
            if (s != from) {
                send(s, frame);
            }
        }
    }

    private void send(Session to, JSONObject frame) {
        JSONObject copy = (JSONObject) frame.clone();
        copy.put("requestId", pushIds.incrementAndGet());
        copy.put("sessionId", to.sessionId);
        if (to.conn != null && to.conn.isOpen()) {
            to.conn.send(copy.toJSONString());
        }
    }
}
