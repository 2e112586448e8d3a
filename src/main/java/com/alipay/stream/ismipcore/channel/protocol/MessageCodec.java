package com.alipay.stream.ismipcore.channel.protocol;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * JSON text commands of the session protocol. Each carries "opcmd" and a fresh "requestId"; the
 * server answers a command with opcmd + 1 and the same requestId. Commands: 501 start (with the
 * credentials given to encodeInit), 505 text, 507 exit, 511 resume.
 */
public final class MessageCodec {
    private static final int START = 501;
    private static final int TEXT = 505;
    private static final int EXIT = 507;
    private static final int RESUME = 511;

    private static final AtomicLong REQUEST_ID = new AtomicLong(System.currentTimeMillis());
    private static volatile SessionInitRequest credentials;

    private MessageCodec() {
    }

    /**
     * Keeps the credentials for the next start command, which carries them.
     */
    public static String encodeInit(SessionInitRequest request) {
        credentials = request;
        return JSONObject.toJSONString(request);
    }

    /**
     * Returns null without a session id or credentials.
     */
    public static String encodeStart(SessionStartRequest request) {
        SessionInitRequest auth = credentials;
        if (request.sessionId == null || auth == null || auth.appKey == null) {
            return null;
        }
        JSONObject json = command(START, request.sessionId);
        json.put("appKey", auth.appKey);
        json.put("deviceId", auth.deviceId);
        json.put("userId", auth.userId);
        json.put("token", auth.token);
        json.put("channelInfo", request.channelInfo);
        json.put("extInfo", request.extInfo);
        json.put("config", request.config);
        return json.toJSONString();
    }

    public static String encodeResume(SessionResumeRequest request) {
        return request.sessionId == null ? null : command(RESUME, request.sessionId).toJSONString();
    }

    /**
     * Echoes the opcmd, requestId and sessionId of a server message.
     */
    public static String encodeAck(SessionControlRequest request) {
        JSONObject json = new JSONObject();
        json.put("opcmd", request.opcmd);
        json.put("requestId", request.requestId);
        json.put("sessionId", request.sessionId);
        return json.toJSONString();
    }

    /**
     * Returns null for a null server session id.
     */
    public static String buildSessionExit(String serverSessionId) {
        return serverSessionId == null ? null : command(EXIT, serverSessionId).toJSONString();
    }

    public static String buildTextMessage(String text, String serverSessionId) {
        JSONObject json = command(TEXT, serverSessionId);
        json.put("msg", text);
        return json.toJSONString();
    }

    public static SessionResponse decodeResponse(JSONObject json) {
        SessionResponse response = new SessionResponse();
        response.requestId = json.getLongValue("requestId");
        response.code = json.getIntValue("code");
        response.message = json.getString("msg");
        response.opcmd = json.getIntValue("opcmd");
        return response;
    }

    private static JSONObject command(int opcmd, String sessionId) {
        JSONObject json = new JSONObject();
        json.put("opcmd", opcmd);
        json.put("requestId", REQUEST_ID.incrementAndGet());
        json.put("sessionId", sessionId);
        return json;
    }
}
