/*
 * Runs speech sessions over one WebSocket channel. It opens the connection, sends a session start
 * request for the caller's current session, and buffers voice frames until the server answers with
 * its own session id. It then passes server messages back to a ChannelCallback2 listener under the
 * caller's session id. Most work is posted to one static Handler thread shared by every instance,
 * so posted tasks run in posting order. That thread and the public methods share the state flags,
 * the pending lists and three maps. The expected order is an optional preCreateChannel, then
 * startSession, sendVoice and exitSession. An idle task closes the connection 60 s after an exit
 * or a pre-connect unless startSession cancels it first.
 */
package com.alipay.stream.ismipcore.channel;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.stream.ismipcore.channel.event.NetworkConnectEvent;
import com.alipay.stream.ismipcore.channel.protocol.ChannelInfo;
import com.alipay.stream.ismipcore.channel.protocol.MessageCodec;
import com.alipay.stream.ismipcore.channel.protocol.SessionControlRequest;
import com.alipay.stream.ismipcore.channel.protocol.SessionInitRequest;
import com.alipay.stream.ismipcore.channel.protocol.SessionResponse;
import com.alipay.stream.ismipcore.channel.protocol.SessionResumeRequest;
import com.alipay.stream.ismipcore.channel.protocol.SessionStartRequest;
import com.alipay.stream.ismipcore.log.Log2;
import com.alipay.stream.ismipcore.manager.ISMIPStatisticParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ChannelProcessor implements ChannelCallback{

    /**
     * Started in the static block, so every ChannelProcessor shares one looper thread and the
     * handler built on it.
     */
    private static HandlerThread channelThread = new HandlerThread("thread_channel_processer");
    private static Handler handler;

    private WebSocketChannel webSocketChannel;

    private String currentSessionId;
    private String serverSessionId;

    /**
     * Holds voice frames that arrive before the session is ready. Only the bytes are kept, and
     * they are later flushed with the voiceSeq of the latest frame given.
     */
    private List<byte[]> pendingVoice = new ArrayList<>();

    /**
     * 待响应命令序列
     */
    List<String> pendingCommands = new ArrayList<>();
    /**
     * 待响应命令序列最大长度
     */
    int maxPendingCommands = 10;
    /**
     * cached text messages
     */
    final List<String> pendingTextMessages = new ArrayList<>();
    /**
     * Guards pendingCommands: postMessage adds to it on the handler thread, startSession clears it
     * from the caller's thread, and matchPendingCommand removes from it.
     */
    final Object commandLock = new Object();
    /**
     * Sequence of the most recent sendVoice call; every buffered frame is flushed with this one
     * value, not the value it arrived with.
     */
    private int voiceSeq;
    private final Object voiceLock = new Object();
    private long createTime = System.currentTimeMillis();
    /**
     * Set by onDisconnected when close code 3 triggers the single reconnect; onConnected then
     * sends a resume instead of a new init.
     */
    private boolean reconnecting = false;
    /**
     * When false, sendVoice buffers frames in pendingVoice; only a successful init reply (502) or
     * recovery reply (512) sets it to true.
     */
    private boolean sessionReady = false;
    /**
     * True from the moment a connection is set off until a final disconnect or the idle timeout;
     * while true, startSession reuses the channel instead of opening another.
     */
    private boolean connecting = false;
    private boolean connected = false;
    /**
     * Idle delay of 60 000 ms used by the idle task after exitSession or a pre-connect.
     */
    private final int timeoutMs = 60000;
    private boolean preConnecting = false;
    /**
     * Timings in milliseconds: connectTime is measured in onConnected, initTime and totalInitTime
     * when the init reply arrives, and sessionTime in exitSession; fillTimeCostStatistic reports
     * three of them.
     */
    private int connectTime = 0;
    private int initTime = 0;
    private int sessionTime = 0;
    private int totalInitTime = 0;

    private boolean paused = false;

    static {
        channelThread.start();
        handler = new Handler(channelThread.getLooper());
    }

    private ChannelParamsBuilder params;
    private ChannelCallback2 listener;

    private Object sessionLock = new Object();
    private Map<String, String> sessionIdMap = new HashMap<>(); // key = serverSessionId, value = bizSessionId
    /**
     * Caller session ids waiting for the channel; initSession drains it, and only the entry equal
     * to currentSessionId gets a real start request.
     */
    private final LinkedList<String> sessionQueue = new LinkedList<>();
    /**
     * Maps the requestId of each start or exit request sent to the caller's session id, so the
     * reply (which carries the requestId) can be tied back to that session.
     */
    private final Map<Long, String> requestIdMap = new HashMap<>();
    private long connectStartTime, initStartTime, sessionStartTime, sessionEndTime;

    public ChannelProcessor(ChannelParamsBuilder param, ChannelCallback2 listener) {
        this.params = param;
        this.listener = listener;
    }

    public final void setParams(ChannelParamsBuilder param) {
        this.params = param;
    }

    /**
     * Opens the connection ahead of any session. Because preConnecting is true, onConnected only
     * schedules the idle timeout and sends no init, and a later startSession sees connecting and
     * does not open a second socket.
     */
    public final void preCreateChannel() {
        preConnecting = true;
        connecting = true;
        webSocketChannel = new WebSocketChannel(handler, this);
        reconnecting = false;
        handler.post(new Runnable() {
            public final void run() {
                try {
                    connectStartTime = System.currentTimeMillis();
                    webSocketChannel.connect(params.getUrl());
                    // serialize and parse a test object
                    JSONObject root = new JSONObject();
                    root.put("ChannelProcessor", "test");
                    JSONObject.parse(root.toJSONString());
                } catch (Exception ex) {
                    Log2.info("ChannelProcessor", "preCreateChannel failed: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Queues the session and resets the per-session buffers. It then takes one of three paths:
     * open a new channel if none is connecting, send the init now if already connected, or wait
     * for onConnected to send it. Cancelling the idle task first keeps a pre-connected or
     * just-exited channel from being closed under the new session.
     */
    public final void startSession(final String sessionId) {
        preConnecting = false;
        sessionStartTime = System.currentTimeMillis();
        Log2.info("ChannelProcessor", "session start time: " + sessionStartTime);
        handler.removeCallbacks(idleTimeoutTask);

        synchronized (sessionQueue) {
            sessionQueue.add(sessionId);
            currentSessionId = sessionId;
        }

        synchronized (commandLock) {
            pendingCommands.clear();
        }

        synchronized (voiceLock) {
            pendingVoice.clear();
        }
        // Until the init reply sets this again, sendVoice buffers instead of sending. Cleared
        // before the init is set off, whose reply may come back before this method returns.
        sessionReady = false;

        // With no channel in progress a fresh WebSocketChannel is created; a connect failure
        // undoes connecting, drops the channel and removes the session from the queue so it is not
        // initialised later.
        if (!connecting) {
            connecting = true;
            webSocketChannel = new WebSocketChannel(handler, this);
            reconnecting = false;
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        connectStartTime = System.currentTimeMillis();
                        Log2.info("ChannelProcessor", "start connect time: " + (connectStartTime - sessionStartTime));
                        webSocketChannel.connect(params.getUrl());
                    } catch (Exception ex) {
                        connecting = false;
                        webSocketChannel = null;
                        listener.onError(sessionId, "channel connect error: " + ex.getMessage());
                        synchronized (sessionQueue) {
                            sessionQueue.remove(sessionId);
                        }
                    }
                }
            });
        } else if (connected) {
            connectTime = 0;
            initSession();
        } else {
            connectStartTime = System.currentTimeMillis();
        }
    }

    public final void exitSession(final String sessionId) {
        // sessionTime is the gap since the last startSession, so it is only meaningful when exit
        // follows the matching start.
        sessionEndTime = System.currentTimeMillis();
        sessionTime = (int) (sessionEndTime - sessionStartTime);
        Log2.info("ChannelProcessor", "exitSession, session lasted time = " + sessionTime);

        // The exit request carries the server's session id found in sessionIdMap; its requestId is
        // recorded so handleSessionExit can report event 101 to the right caller session.
        String sessionExitCmd = MessageCodec.buildSessionExit(findServerSessionId(sessionId));
        if (sessionExitCmd != null) {
            sendMessage(webSocketChannel, sessionExitCmd, true);
            synchronized (requestIdMap) {
                JSONObject json = JSON.parseObject(sessionExitCmd);
                requestIdMap.put(json.getLong("requestId"), sessionId);
            }
        }

        // Only the exit of the current session arms the idle timeout; exiting an older session
        // leaves the channel open.
        if (sessionId.equals(currentSessionId)) {
            handler.postDelayed(idleTimeoutTask, timeoutMs);
        }
    }

    public final void fillTimeCostStatistic(ISMIPStatisticParams.TimeCostStatistic statistic) {
        // Statistics are filled only for the current session; any other id gets zeros and a null
        // sessionId. For a known session the caller's id is replaced by the server's id when one
        // is mapped.
        if (statistic.sessionId.equals(currentSessionId)) {
            statistic.connectTime = connectTime;
            statistic.initTime = initTime;
            statistic.sessionTime = sessionTime;
            String serverSessionId = findServerSessionId(statistic.sessionId);
            statistic.sessionId = (serverSessionId == null) ? statistic.sessionId : serverSessionId;
        } else {
            Log2.info("ChannelProcessor", "getTimeCostStatistic from invalid session!");
            statistic.connectTime = 0;
            statistic.initTime = 0;
            statistic.sessionTime = 0;
            statistic.sessionId = null;
        }
    }

    public final String getServerSessionId(String sessionId) {
        return findServerSessionId(sessionId);
    }

    /**
     * Sends on the handler thread. With keepAlive the text is recorded in pendingCommands so its
     * reply can be matched. Once ten commands are waiting, further ones are still sent but not
     * recorded, so their replies match nothing. A null channel drops the message without recording
     * it.
     */
    private void postMessage(final WebSocketChannel channel, final String msg, final boolean keepAlive) {
        handler.post(new Runnable() {
            public final void run() {
                if (channel != null) {
                    if (keepAlive) {
                        // 记录待响应的命令，用于匹配服务端响应
                        synchronized (commandLock) {
                            if (pendingCommands.size() < maxPendingCommands) {
                                pendingCommands.add(msg);
                            }
                        }
                    }
                    channel.sendText(msg);
                }
            }
        });
    }

    /**
     * The only path used in this class for text; acks pass keepAlive false so they are never
     * recorded as pending.
     */
    private void sendMessage(final WebSocketChannel channel, final String msg, final boolean keepAlive) {
        postMessage(channel, msg, keepAlive);
    }

    /**
     * Posted so frames keep their order with the init handling on the same thread; a frame is sent
     * at once only when the session is ready, otherwise its bytes wait in pendingVoice.
     */
    public final void sendVoice(final int seq, final byte[] voice) {
        handler.post(new Runnable() {
            public final void run() {
                // Recorded for buffered frames too, so they are not flushed with the type of an
                // earlier session's voice.
                voiceSeq = seq;
                if (sessionReady) {
                    sendVoiceInner(seq, voice);
                } else {
                    synchronized (voiceLock) {
                        pendingVoice.add(voice);
                    }
                }
            }
        });
    }

    /**
     * Frames the audio with a 4-byte header: a zero byte, the low 8 bits of seq, then the total
     * length (header included) as a big-endian 16-bit value. For 640 bytes of voice the length is
     * 644 = 0x0284, giving header bytes 0, seq, 0x02, 0x84. The length is held in a short, so the
     * frame must stay at or below 32763 bytes.
     */
    private void sendVoiceInner(final int seq, final byte[] voice) {
        byte[] content;
        short length = (short)(voice.length + 4);
        content = new byte[length];
        content[0] = 0;
        content[1] = (byte)(seq & 0xff);
        content[2] = (byte)((length >> 8) & 0xff);
        content[3] = (byte)(length & 0xff);
        System.arraycopy(voice, 0, content, 4, voice.length);
        // The field is read once into a local so a concurrent idle timeout that nulls it cannot
        // change the channel between the check and the send.
        WebSocketChannel wssChannel = webSocketChannel;
        if (wssChannel == null) {
            Log2.error("ChannelProcessor", "sendVoiceContentInner failed cause wssChannel == null!");
            return;
        }
        wssChannel.sendBytes(content);
    }

    // disconnect ws
    private static void disconnect(WebSocketChannel webSocketChannel) {
        // Asks the channel to close; the caller must also clear its own reference, as the idle
        // task does.
        webSocketChannel.disconnect();
    }

    /**
     * 会话结束或预连接后，60s内没有新会话则释放连接
     */
    private Runnable idleTimeoutTask = new Runnable() {
        // Runs only if neither startSession nor a later connect cancelled it; afterwards
        // connecting is false, so the next startSession opens a new connection.
        public final void run() {
            if (ChannelProcessor.this.webSocketChannel != null) {
                disconnect(ChannelProcessor.this.webSocketChannel);
                ChannelProcessor.this.webSocketChannel = null;
                ChannelProcessor.this.connecting = false;
            }
        }
    };

    // 通道异常
    @Override
    public final void onError(final String msg) {
        // Channel errors have no session id of their own, so they are reported against whatever
        // session is current when the task runs.
        handler.post(new Runnable() {
            public final void run() {
                listener.onError(currentSessionId, msg);
            }
        });
    }

    /**
     * Reports the connect cost and, unless this was a pre-connect, sends either a new init or,
     * after a code 3 reconnect, a resume. A pre-connected channel instead starts the idle
     * countdown. Event 102 with result 0 is posted in every case.
     */
    @Override
    public final void onConnected() {
        connectTime = (int) (System.currentTimeMillis() - connectStartTime);
        Log2.info("ChannelProcessor", "connect cost time: " + connectTime);
        connected = true;
        if (!preConnecting) {
            Log2.info("ChannelProcessor", "onChannelConnected");
            if (!reconnecting) {
                initSession();
            } else {
                resumeSession();
            }
        } else {
            handler.postDelayed(idleTimeoutTask, timeoutMs);
        }

        handler.post(new Runnable() {
            public final void run() {
                NetworkConnectEvent eventInfo = new NetworkConnectEvent();
                eventInfo.result = 0;
                eventInfo.detail = "success";
                eventInfo.timeCost = connectTime;
                listener.onEvent(102, eventInfo, null);
            }
        });
    }

    // ws切断连接
    @Override
    public final void onDisconnected(int code, String reason) {
        // Both branches clear connected. Any other close, or a second code 3, is final: the
        // listener is told, queued sessions are dropped and all server-to-caller id mappings are
        // forgotten.
        Log2.info("ChannelProcessor", "onDisconnected, code = " + code + ", reason = " + reason);
        connected = false;

        // Close code 3 gets one reconnect. reconnecting stays true until a new channel is created,
        // so a second code 3 on this channel is final. The channel stays connecting meanwhile, so a
        // new session waits for it instead of opening a second connection. Voice is buffered until
        // a 512 recovery reply with code 0.
        if ((code == 3) && (!reconnecting)) {
            reconnecting = true;
            sessionReady = false;
            webSocketChannel.reconnect();
        } else {
            connecting = false;
            handler.post(new Runnable() {
                public final void run() {
                    listener.onDisconnected();
                }
            });

            synchronized (sessionQueue) {
                sessionQueue.clear();
            }
            synchronized (sessionIdMap) {
                sessionIdMap.clear();
            }
        }
    }

    @Override
    public final void onMessage(final String message) {
        // Parsing and dispatch run on the handler thread, so replies are handled in arrival order
        // and after any start request posted earlier.
        Log2.info("ChannelProcessor", "WSS->C: " + message);

        handler.post(new Runnable() {
            public final void run() {
                final JSONObject msg = JSONObject.parseObject(message);
                final int opCmd = msg.getIntValue("opcmd");
                // only message and server error notifications are acknowledged
                boolean transparent = true;
                switch (opCmd) {
                    case 204:
                        handleMessage(msg);
                        break;
                    case 206:
                        handleServerError(msg);
                        break;
                    case 502:
                        transparent = false;
                        Log2.info("ChannelProcessor", "init network cost time: " + (System.currentTimeMillis() - initStartTime));
                        handleSessionInit(msg);
                        break;
                    case 508:
                        transparent = false;
                        handleSessionExit(msg);
                        break;
                    case 510:
                        transparent = false;
                        handleSessionResponse(msg);
                        break;
                    case 512:
                        handlerSessionRecovery(msg);
                        transparent = false;
                        break;
                    default:
                        transparent = false;
                        break;
                }

                if (transparent) {
                    sendRequestResult(opCmd, msg.getLongValue("requestId"), msg.getString("sessionId"));
                }
            }
        });
    }

    /**
     * Builds the start request only for the current session; each older queued session is answered
     * with event 100 as if initialised, without any request. The queue is emptied afterwards, so a
     * session is never initialised twice. The start request's requestId is mapped to the caller's
     * id for handleSessionInit.
     */
    private void initSession() {
        Log2.info("ChannelProcessor", "initSession");
        handler.post(new Runnable() {
            public final void run() {
                synchronized (sessionQueue) {
                    for (String sessionId : sessionQueue) {
                        if (sessionId.equals(currentSessionId)) {
                            String msg;
                            SessionInitRequest request_1 = new SessionInitRequest();
                            request_1.appKey = params.getAppKey();
                            request_1.deviceId = params.getDeviceId();
                            request_1.userId = params.getUserId();
                            request_1.token = params.getToken();
                            MessageCodec.encodeInit(request_1);
                            // init session
                            ChannelInfo serverInfo = new ChannelInfo();
                            serverInfo.type = 1;
                            serverInfo.version = params.getChannelVersion();
                            serverInfo.name = params.getChannelName();

                            SessionStartRequest request_2 = new SessionStartRequest();
                            request_2.channelInfo = serverInfo;
                            // A missing extInfo is sent as an empty string rather than left out.
                            if (params.getExtInfo() != null) {
                                request_2.extInfo = params.getExtInfo();
                            } else {
                                request_2.extInfo = "";
                            }
                            request_2.sessionId = sessionId;
                            request_2.config = params.getConfig();
                            msg = MessageCodec.encodeStart(request_2);

                            // A null encoding means the params could not be encoded; the caller's
                            // session gets an error and nothing is recorded in requestIdMap.
                            if (msg != null) {
                                sendMessage(webSocketChannel, msg, true);
                                synchronized (requestIdMap) {
                                    JSONObject json = JSON.parseObject(msg);
                                    requestIdMap.put(json.getLong("requestId"), sessionId);
                                }
                                initStartTime = System.currentTimeMillis();
                                Log2.info("ChannelProcessor", "local init time: " + (initStartTime - sessionStartTime));
                            } else {
                                handler.post(new Runnable() {
                                    public final void run() {
                                        listener.onError(sessionId, "initSession error: params invalid!");
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                public final void run() {
                                    listener.onEvent(100, "session init pretend to complete!", sessionId);
                                }
                            });
                        }
                    }
                    sessionQueue.clear();
                }
            }
        });
    }

    private void resumeSession() {
        // Resumes using the last server session id set by an init reply; the 512 reply is handled
        // by handlerSessionRecovery.
        handler.post(new Runnable() {
            public final void run() {
                synchronized (sessionIdMap) {
                    String recoveryMsg;
                    SessionResumeRequest request = new SessionResumeRequest();
                    request.sessionId = serverSessionId;
                    recoveryMsg = MessageCodec.encodeResume(request);
                    if (recoveryMsg != null) {
                        sendMessage(webSocketChannel, recoveryMsg, true);
                    } else {
                        handler.post(new Runnable() {
                            public final void run() {
                                listener.onError(currentSessionId, "initSession error: params invalid!");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * handle session init response
     */
    private void handleSessionInit(JSONObject msg) {
        // Handles the 502 reply. The reply must carry a requestId found in requestIdMap and must
        // match a pending 501 command. If either check fails, it is dropped; the first failure is
        // also reported with an empty session id. On code 0 with a non-empty server id, it maps
        // that id to the caller's id, flushes buffered voice and cached text, then marks the
        // session ready.
        final SessionResponse result = MessageCodec.decodeResponse(msg);
        final String bizSessionId = getSessionByRequest(result.requestId);
        if (bizSessionId == null) {
            listener.onError("", "sessionInit error, get bizSessionId failed");
            return;
        }
        removeRequest(result.requestId);
        if (matchPendingCommand(result)) {
            if(result.code == 0){
                serverSessionId = msg.getString("sessionId");
                if (serverSessionId != null && serverSessionId.length() != 0) {
                    initTime = (int) (System.currentTimeMillis() - initStartTime);
                    totalInitTime = (int) (System.currentTimeMillis() - sessionStartTime);
                    synchronized (sessionIdMap) {
                        sessionIdMap.put(serverSessionId, bizSessionId);
                    }
                    // Buffered frames are flushed before sessionReady is set, so later frames from
                    // sendVoice queue behind them on the same thread.
                    synchronized (voiceLock) {
                        if (pendingVoice.size() > 0) {
                            for (byte[] voice : pendingVoice) {
                                sendVoiceInner(voiceSeq, voice);
                            }
                            pendingVoice.clear();
                        }
                    }
                    // Cached texts are wrapped with the new server session id before sending, each
                    // as a pending command.
                    synchronized (pendingTextMessages) {
                        for (String msg2 : pendingTextMessages) {
                            String text = MessageCodec.buildTextMessage(msg2, serverSessionId);
                            sendMessage(webSocketChannel, text, true);
                        }
                        pendingTextMessages.clear();
                    }
                    sessionReady = true;
                    Log2.info("ChannelProcessor", "session init complete time: " + initTime + ", total init time: " + totalInitTime);
                    handler.post(new Runnable() {
                        public final void run() {
                            listener.onEvent(100, "session init complete!", bizSessionId);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public final void run() {
                            if (bizSessionId != null) {
                                listener.onError(bizSessionId, "SessionInit error: no sessionId");
                            }
                        }
                    });
                }
            }
            else {
                handler.post(new Runnable() {
                    public final void run() {
                        listener.onError(bizSessionId, "SessionInit error: " + result.message + ", code = " + result.code);
                    }
                });
            }
        }
    }

    /**
     * handle session exit response
     */
    private void handleSessionExit(JSONObject msg) {
        // The pending exit command is removed whether or not it matches; event 101 is sent only if
        // the requestId was recorded by exitSession.
        SessionResponse result = MessageCodec.decodeResponse(msg);
        matchPendingCommand(result);
        String bizSessionId = getSessionByRequest(result.requestId);
        if (bizSessionId != null) {
            handler.post(new Runnable() {
                public final void run() {
                    listener.onEvent(101, "session exit complete", bizSessionId);
                }
            });
        }
        removeRequest(result.requestId);
    }

    /**
     * Only messages for a server session id in sessionIdMap are delivered; others are dropped
     * silently. The inner msg field is itself a JSON string, and its type defaults to 0 if it
     * cannot be read. A name of "error" (any case) sets the error flag passed to the listener.
     */
    private void handleMessage(JSONObject msg) {
        String sessionId = msg.getString("sessionId");
        if (sessionIdMap.containsKey(sessionId)) {
            final String bizSessionId = sessionIdMap.get(sessionId);
            final JSONObject msg_2 = JSONObject.parseObject(msg.getString("msg"));

            int type = 0;
            try {
                type = msg_2.getIntValue("type");
            } catch (JSONException ex) {
                // Ignored
            }

            Log2.info("ChannelProcessor", "handleMessageRecv: " + msg_2.toJSONString());

            if (msg_2.getString("name").equalsIgnoreCase("error")) {
                final int messageType = type;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(bizSessionId, msg_2.getString("value"), true, messageType);
                    }
                });
            } else {
                final int messageType = type;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onMessage(bizSessionId, msg_2.getString("value"), false, messageType);
                    }
                });
                // Type 1 is logged as the time since the last exitSession, which measures the
                // final result's latency.
                if (type == 1) {
                    Log2.info("ChannelProcessor", "finalAsrTimeCost = " + (int)(System.currentTimeMillis() - sessionEndTime));
                }
            }
        }
    }

    /**
     * handle server error message
     */
    private void handleServerError(JSONObject msg) {
        // A server error for a known session is passed on with its code; if the code cannot be
        // read, nothing is reported.
        String sessionId = msg.getString("sessionId");
        if (sessionIdMap.containsKey(sessionId)) {
            final String bizSessionId = sessionIdMap.get(sessionId);
            int code = 0;
            try {
                code = msg.getIntValue("code");
            } catch (JSONException ex) {
                return;
            }
            final int errCode = code;
            final JSONObject errorMsg = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(bizSessionId, "server disconnect, "
                            + errorMsg.getString("msg") + ", code = " + errCode);
                }
            });
        }
    }

    /**
     * handle session recovery message
     */
    private void handlerSessionRecovery(JSONObject msg) {
        // Handles the 512 reply to a resume. A non-zero or unreadable code is reported to the
        // caller's session when the server id is still mapped. Either way it returns with voice
        // left buffered and sessionReady false. Code 0 flushes buffered frames and reopens
        // sending.
        final String currentBizSessionId = getBizSessionId(serverSessionId);
        int code = 0;
        try {
            code = msg.getIntValue("code");
        } catch (final JSONException ex) {
            if (currentBizSessionId != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        listener.onError(currentBizSessionId, "handlerSessionRecovery " +
                                "failed, get code" + " value failed, " + ex.getMessage());
                    }
                });
            }
            return;
        }

        if (code != 0) {
            final int errCode = code;
            final JSONObject errorMsg = msg;
            if (currentBizSessionId != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        listener.onError(currentBizSessionId, "can not recovery, "
                                + errorMsg.getString("msg") + ", code = " + errCode);
                    }
                });
            }
            return;
        } else {
            synchronized (voiceLock) {
                if (pendingVoice.size() > 0) {
                    for (byte[] voice : pendingVoice) {
                        sendVoiceInner(voiceSeq, voice);
                    }
                    pendingVoice.clear();
                }
            }
            sessionReady = true;
        }
    }

    /**
     * A 510 reply only clears its pending command; the match result is not used.
     */
    private void handleSessionResponse(JSONObject msg) {
        SessionResponse result = MessageCodec.decodeResponse(msg);
        matchPendingCommand(result);
    }

    /**
     * Built and sent on a later handler task; a reply without a sessionId gets no ack.
     */
    private void sendRequestResult(final int opcmd, final long requestId, final String sessionId) {
        handler.post(new Runnable() {
            public final void run() {
                SessionControlRequest result = new SessionControlRequest();
                result.opcmd = opcmd;
                result.requestId = requestId;
                result.sessionId = sessionId;

                if (result.sessionId != null) {
                    String msg = MessageCodec.encodeAck(result);
                    sendMessage(webSocketChannel, msg, false);
                }
            }
        });
    }

    /**
     * Reverse lookup by value, compared ignoring case; returns the first matching server id or
     * null when the caller's session has none yet.
     */
    private String findServerSessionId(String sessionId) {
        synchronized (sessionIdMap) {
            Iterator<Map.Entry<String, String>> iterator = sessionIdMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getValue().equalsIgnoreCase(sessionId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown or null server id, which makes the recovery handler skip its
     * error callbacks.
     */
    private String getBizSessionId(String serverId) {
        synchronized (sessionIdMap) {
            String bizId = null;
            if (sessionIdMap.containsKey(serverId)) {
                bizId = sessionIdMap.get(serverId);
            }
            return bizId;
        }
    }

    // 通过requestId在requestIdMap中查找对应的sessionId
    private String getSessionByRequest(long requestId) {
        // Returns null when the requestId was never recorded or was already removed.
        String sessionId = null;
        synchronized (requestIdMap) {
            sessionId = requestIdMap.get(requestId);
        }
        return sessionId;
    }

    private void removeRequest(long requestId) {
        synchronized (requestIdMap) {
            requestIdMap.remove(requestId);
        }
    }

    /**
     * Finds the first pending command with the reply's requestId and removes it even when the
     * opcmd pair does not fit. Only the pairs 502/501, 506/505 and 508/507 count as a match; any
     * other reply opcmd returns false.
     */
    private boolean matchPendingCommand(SessionResponse result) {
        boolean match = false;

        if (result != null) {
            synchronized (commandLock) {
                Iterator<String> iterator = pendingCommands.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    JSONObject session = JSONObject.parseObject(string);
                    if (session.getLongValue("requestId") == result.requestId) {
                        int cmd = session.getIntValue("opcmd");
                        switch (result.opcmd) {
                            case 502:
                                match = cmd == 501;
                                break;
                            case 506:
                                match = cmd == 505;
                                break;
                            case 508:
                                match = cmd == 507;
                                break;
                            default:
                                break;
                        }
                        // Removing by value inside the loop is safe here only because the loop
                        // breaks straight afterwards.
                        pendingCommands.remove(string);
                        break;
                    }
                }
            }
        }

        return match;
    }

}
