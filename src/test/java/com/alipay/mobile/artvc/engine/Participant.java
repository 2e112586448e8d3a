/*
 * A second room member speaks the signalling protocol over its own WebSocket, without the engine.
 * The constructor connects before anything else, and incoming messages are parsed and queued. Each
 * request then sends one command and waits for the matching reply. joinAndPublish chains three
 * such requests, and each one needs a value from the reply before it.
 */
package com.alipay.mobile.artvc.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.params.RoomInfo;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second room member speaking the signalling protocol directly: it joins and publishes a camera feed. */
class Participant {
    /**
     * Filled from the WebSocket thread and drained by request; messages that match no pending
     * request are taken off and dropped.
     */
    private final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    private final WebSocketClient client;
    private final String uid;
    /**
     * Raised before each send, so the first request carries 1.
     */
    private long requestId;

    Participant(String url, String uid) throws Exception {
        this.uid = uid;
        client = new WebSocketClient(new URI(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                replies.add(JSON.parseObject(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Waits up to five seconds; a Participant that exists has therefore connected.
        if (!client.connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no signalling server");
        }
    }

    /**
     * Writes opcmd and requestId into the given body, then polls in 100 ms steps for up to five
     * seconds. It accepts only a reply with opcmd one higher and the same requestId, so 1003 with
     * requestId 1 waits for 1004 with requestId 1.
     */
    private JSONObject request(int opcmd, JSONObject body) throws InterruptedException {
        body.put("opcmd", opcmd);
        body.put("requestId", ++requestId);
        client.send(body.toJSONString());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            JSONObject reply = replies.poll(100, TimeUnit.MILLISECONDS);
            if (reply != null && reply.getIntValue("opcmd") == opcmd + 1 && reply.getLongValue("requestId") == requestId) {
                return reply;
            }
        }
        throw new IllegalStateException("no reply to " + opcmd);
    }

    void joinAndPublish(RoomInfo room) throws InterruptedException {
        JSONObject join = new JSONObject();
        join.put("uid", uid);
        join.put("roomId", room.roomId);
        join.put("rtoken", room.rtoken);
        // The sessionId from the join reply is needed by both later requests, so the order cannot
        // change.
        String sessionId = request(1003, join).getString("sessionId");
        JSONObject publish = new JSONObject();
        publish.put("sessionId", sessionId);
        publish.put("tag", "VIDEO_SOURCE_CAMERA");
        String streamId = request(1007, publish).getString("streamId");
        JSONObject offer = new JSONObject();
        offer.put("sessionId", sessionId);
        offer.put("streamId", streamId);
        offer.put("type", "offer");
        // A minimal offer with one audio and one video line, both sendrecv; the reply to it is not
        // read.
        offer.put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=sendrecv\r\n");
        request(1011, offer);
    }

    void close() throws InterruptedException {
        client.closeBlocking();
    }
}
