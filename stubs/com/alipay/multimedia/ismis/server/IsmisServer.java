package com.alipay.multimedia.ismis.server;

import com.alibaba.fastjson.JSONObject;
import com.alipay.multimedia.ismis.rpcsync.RpcSyncProcessor;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the ISMIS speech recognition server (a server that can't be had), on 127.0.0.1.
 * It speaks the session protocol of ismipcore's ChannelProcessor: 501 start (the token must be a
 * signature of the RpcSyncProcessor stand-in for the appKey and userId, else 502 with code -5
 * SIGN_CHECK_FAIL), binary voice frames [0, type, length (2 bytes, big-endian, header included)]
 * + 16 kHz mono little-endian PCM (type 1) or, when the start's config format is "opus", an Opus
 * packet (type 2, decoded with Concentus), 507 exit, 511 resume on a new connection; 204 results
 * and 206 errors go to the client. Its recognition is plain signal analysis: each run of voiced
 * 60 ms frames becomes one word, its pitch from the zero crossings rounded to 10 Hz, e.g. "440Hz".
 * A partial result follows every fifth frame; the final one follows the exit reply, or an error
 * result when no audio came.
 */
public class IsmisServer extends WebSocketServer {
    private static final int RATE = 16000;
    private static final double VOICED_RMS = 500;
    private static final int TYPE_OPUS = 2;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final CountDownLatch listening = new CountDownLatch(1);

    private static final class Session {
        final String id;
        WebSocket conn;
        final List<String> words = new ArrayList<>();
        /** The start's config format is "opus": voice frames must then be type 2, else type 1. */
        boolean opus;
        OpusDecoder decoder;
        long samples;
        int frames;
        int runSamples;
        int runCrossings;
        short last;

        Session(String id) {
            this.id = id;
        }

        String result() {
            List<String> text = new ArrayList<>(words);
            if (runSamples > 0) {
                text.add(word());
            }
            JSONObject value = new JSONObject();
            value.put("text", String.join(" ", text));
            value.put("audioMs", samples * 1000 / RATE);
            return value.toJSONString();
        }

        String word() {
            return Math.round(runCrossings / 2.0 * RATE / runSamples / 10) * 10 + "Hz";
        }

        void analyse(short[] pcm) {
            double power = 0;
            int crossings = 0;
            for (short sample : pcm) {
                power += (double) sample * sample;
                if ((last < 0) != (sample < 0)) {
                    crossings++;
                }
                last = sample;
            }
            if (pcm.length > 0 && Math.sqrt(power / pcm.length) >= VOICED_RMS) {
                runSamples += pcm.length;
                runCrossings += crossings;
            } else if (runSamples > 0) {
                words.add(word());
                runSamples = 0;
                runCrossings = 0;
            }
            samples += pcm.length;
            frames++;
        }
    }

    /**
     * Port 0 picks a free port; tokens must match RpcSyncProcessor's signing key.
     */
    public IsmisServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /**
     * Starts, waits until it listens and returns its URL.
     */
    public String startAndWait() throws InterruptedException {
        start();
        listening.await(10, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort() + "/ws";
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
    public void onMessage(WebSocket conn, String message) {
        JSONObject cmd = JSONObject.parseObject(message);
        JSONObject reply = new JSONObject();
        reply.put("opcmd", cmd.getIntValue("opcmd") + 1);
        reply.put("requestId", cmd.getLongValue("requestId"));
        switch (cmd.getIntValue("opcmd")) {
            case 501:
                if (!signed(cmd)) {
                    reply.put("code", -5);
                    reply.put("msg", "SIGN_CHECK_FAIL");
                    break;
                }
                Session session = new Session("ismis-" + ids.incrementAndGet());
                session.conn = conn;
                JSONObject config = cmd.getJSONObject("config");
                session.opus = config != null && "opus".equalsIgnoreCase(config.getString("format"));
                sessions.put(session.id, session);
                conn.setAttachment(session);
                reply.put("code", 0);
                reply.put("sessionId", session.id);
                break;
            case 507:
                Session exited = sessions.remove(cmd.getString("sessionId"));
                reply.put("code", exited == null ? -2 : 0);
                conn.send(reply.toJSONString());
                if (exited != null) {
                    synchronized (exited) {
                        if (exited.frames == 0) {
                            sendResult(exited, "error", "{\"msg\":\"no audio\"}", 1);
                        } else {
                            sendResult(exited, "asr", exited.result(), 1);
                        }
                    }
                }
                return;
            case 511:
                Session resumed = sessions.get(cmd.getString("sessionId"));
                if (resumed == null) {
                    reply.put("code", -2);
                    reply.put("msg", "no such session");
                    break;
                }
                synchronized (resumed) {
                    resumed.conn = conn;
                }
                conn.setAttachment(resumed);
                reply.put("code", 0);
                break;
            default:
                // acknowledgements and unknown commands
                return;
        }
        conn.send(reply.toJSONString());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        Session session = conn.getAttachment();
        if (session == null || !sessions.containsKey(session.id)) {
            return;
        }
        synchronized (session) {
            int length = frame.remaining();
            short[] pcm = length < 4 || frame.get(0) != 0
                    || ((frame.get(2) & 0xff) << 8 | (frame.get(3) & 0xff)) != length ? null : voice(session, frame);
            if (pcm == null) {
                JSONObject error = new JSONObject();
                error.put("opcmd", 206);
                error.put("requestId", ids.incrementAndGet());
                error.put("sessionId", session.id);
                error.put("code", 400);
                error.put("msg", "bad voice frame");
                session.conn.send(error.toJSONString());
                return;
            }
            session.analyse(pcm);
            if (session.frames % 5 == 0) {
                sendResult(session, "asr", session.result(), 0);
            }
        }
    }

    /**
     * The samples of a voice frame after its header, or null for a frame of the other format than
     * the session's, or a packet that does not decode.
     */
    private static short[] voice(Session session, ByteBuffer frame) {
        frame.position(4);
        if ((frame.get(1) == TYPE_OPUS) != session.opus) {
            return null;
        }
        if (!session.opus) {
            short[] pcm = new short[frame.remaining() / 2];
            frame.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        }
        byte[] packet = new byte[frame.remaining()];
        frame.get(packet);
        short[] pcm = new short[RATE * 120 / 1000];
        try {
            if (session.decoder == null) {
                session.decoder = new OpusDecoder(RATE, 1);
            }
            return Arrays.copyOf(pcm, session.decoder.decode(packet, 0, packet.length, pcm, 0, pcm.length, false));
        } catch (OpusException | RuntimeException e) {
            return null;
        }
    }

    private boolean signed(JSONObject cmd) {
        String token = cmd.getString("token");
        int dot = token == null ? -1 : token.indexOf('.');
        try {
            long expiry = Long.parseLong(token.substring(0, dot));
            return expiry >= System.currentTimeMillis() / 1000 && token.substring(dot + 1).equals(
                    RpcSyncProcessor.sign(RpcSyncProcessor.KEY, cmd.getString("appKey"), cmd.getString("userId"), expiry));
        } catch (Exception e) {
            return false;
        }
    }

    private void sendResult(Session session, String name, String value, int type) {
        JSONObject msg = new JSONObject();
        msg.put("name", name);
        msg.put("value", value);
        msg.put("type", type);
        JSONObject result = new JSONObject();
        result.put("opcmd", 204);
        result.put("requestId", ids.incrementAndGet());
        result.put("sessionId", session.id);
        result.put("msg", msg.toJSONString());
        if (session.conn.isOpen()) {
            session.conn.send(result.toJSONString());
        }
    }
}
