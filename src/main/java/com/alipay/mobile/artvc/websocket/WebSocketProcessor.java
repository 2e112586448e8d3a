/*
 * Carries the signalling traffic of a real-time room session over a WebSocket. Outbound requests
 * are turned into JSON text by ProtocolUtils and sent from one private HandlerThread, and the
 * first send opens the connection through either WebSocketChannel or the socketcraft
 * DefaultWebSocketClient, whichever the common config selects. While the link is down, messages
 * wait in msgRetry, and resendMsg flushes them once the socket opens; failed connects are retried
 * a bounded number of times before ERROR_NETWORK reaches signalReceiver. Tracked requests stay in
 * msgMap by requestId so that replies can be matched to the request that caused them. Incoming
 * messages are deduplicated, checked against the current sessionId where needed, converted, handed
 * to signalReceiver and, for notifications, acknowledged.
 */
package com.alipay.mobile.artvc.websocket;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.socketcraft.api.DefaultWebSocketClient;
import com.alipay.android.phone.mobilesdk.socketcraft.api.WebSocketCallback;
import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.ErrorCode;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AckReqInfo;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.WssBuildLinkReportInfo;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ServerAddressUtility;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements SignalSender for outgoing calls and WebSocketChannelEvents for transport events.
 * webSocketCallback routes the socketcraft client's callbacks into the same event methods, so both
 * transports share one receive and reconnect path.
 */
public class WebSocketProcessor extends SignalSender implements WebSocketChannel.WebSocketChannelEvents {
    private static final String TAG = "WebSocketProcessor";
    /**
     * After startConnectionSocket, at most one of the two client references is non-null, because
     * both are cleared before the selected one is built. Both null means no live attempt, and
     * needStartConnection then opens a new connection on the next send. Volatile because transport
     * callbacks and the handler thread both touch them.
     */
    private volatile WebSocketChannel mWebSocketChannel;
    private volatile DefaultWebSocketClient alipayWebSocketChannel;
    /**
     * Set to true only on the handler thread after the socket opens, and set back to false on
     * close. While it is false, sendMessage caches messages instead of writing them.
     */
    private volatile boolean bConnnected = false;
    /**
     * Filled from create-room and join-room replies. isMessageValid compares notifications with
     * it, and ack and the pre-flush heartbeat copy it into outgoing messages. Until such a reply
     * arrives it is null, so every session-checked notification fails isMessageValid.
     */
    private volatile String currentSessionId = null;

    /**
     * Replaced by the constructor argument when that is non-null.
     */
    private String mServerAddr = ServerAddressUtility.SERVER_ONLINE;
    /**
     * Its common config's alipayWssChannel flag chooses which transport startConnectionSocket
     * builds and which one resendMsg writes to.
     */
    private ConfigManager configManager = ConfigManager.getInstance();

    /**
     * Guards msgMap only; msgRetry is locked on its own monitor.
     */
    private Object mLock = new Object();
    /**
     * Wraps a Handler on handlerThread. Request conversion, sending, acks, reconnects and the
     * handling of received messages all queue through it, so they run one at a time in post order.
     */
    private HandlerWrapper handlerWrapper = null;
    private HandlerThread handlerThread;

    /**
     * Holds request text awaiting a reply, keyed by the decimal requestId. sendMessage adds an
     * entry when trackAck is true, and handleRecvMsg removes it when any message with that
     * requestId is handled, so a request that never gets an answer stays here.
     */
    private LinkedHashMap<String, String> msgMap = new LinkedHashMap<>();
    /**
     * Holds messages produced while disconnected, in send order; resendMsg writes them all and
     * then clears the list. createRoom and joinRoom clear it before sending, which drops anything
     * cached earlier.
     */
    private final ArrayList<String> msgRetry = new ArrayList<>();
    /**
     * Size of the reconnect budget. currentRetryTimes still equal to it means no retry has been
     * spent since the last successful open, and the link-result reports are gated on that.
     */
    private final int CONNECT_RETRY_TIMES = 3;
    /**
     * Delay in milliseconds before each scheduled reconnect in onWebSocketError.
     */
    private final int RETRY_INTERVAL = 2000;
    /**
     * Counts reconnects left. onWebSocketError decrements it and onWebSocketConnected restores it
     * on the handler thread.
     */
    private int currentRetryTimes = CONNECT_RETRY_TIMES;
    /**
     * Wall-clock start, in milliseconds, of the latest connect attempt; -1 means no measurement is
     * pending. onWebSocketConnected reports the elapsed time and resets it, but only when no retry
     * was used.
     */
    private long wssBuildLinkTimeCostBegin = -1;

    /**
     * Supplied through setReportManager and used for the link-result reports in
     * onWebSocketConnected and onWebSocketError.
     */
    private ReportManager reportManager = null;

    /**
     * Sliding window of received requestIds used by isDuplicate. The capacity is 501 because the
     * list briefly holds one extra id before the oldest is dropped.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>(500 + 1);

    /**
     * Stays 0 until close sets it to -1. sendMessage and resendMsg test for a negative value and
     * then send nothing.
     */
    private int condition = 0;

    /**
     * Copy of the config flag taken at each startConnectionSocket. sendMessageOverConnection uses
     * this copy so that sends go to the transport that was actually built, even if the config
     * changes later.
     */
    private boolean isAlipayWssChannel = true;

    /**
     * Uses the default server address.
     */
    public WebSocketProcessor() {
        this(null);
    }

    /**
     * Starts the dedicated handler thread at once. Every public request posts to it, so the thread
     * lives until close quits it.
     */
    public WebSocketProcessor(String serverAddr) {
        if (serverAddr != null) {
            mServerAddr = serverAddr;
        }

        handlerThread = new HandlerThread("WebSocketProcessor_handler_thread");
        handlerThread.start();
        handlerWrapper = new HandlerWrapper(new Handler(handlerThread.getLooper()), null);
        handlerWrapper.setHandlerName("WebSocketProcessor_handler_thread");
    }

    /**
     * Sets condition to -1 first, so any runnable still queued finds the processor closed and
     * sends nothing. It then disconnects or closes whichever client exists. quitSafely lets
     * messages that are already due finish but drops delayed ones, such as a reconnect scheduled
     * by onWebSocketError.
     */
    @Override
    public void close() {
        condition = -1;

        if (mWebSocketChannel != null) {
            mWebSocketChannel.disconnect();
        }

        if (alipayWebSocketChannel != null) {
            alipayWebSocketChannel.close();
        }

        handlerThread.quitSafely();
    }

    /**
     * Conversion and sending both run on the handler thread. The retry cache is emptied before
     * this request goes out, so traffic cached before the room request is discarded rather than
     * replayed after it.
     */
    @Override
    public void createRoom(final CreateRoomReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertCreateRoomReqInfo(reqInfo);
                synchronized (msgRetry) {
                    msgRetry.clear();
                }
                sendMessage(msg);
            }
        });
    }

    /**
     * Same flow as createRoom: clear the retry cache, then send. The reply's sessionId becomes
     * currentSessionId in handleJoinRoomReply.
     */
    @Override
    public void joinRoom(final JoinRoomReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertJoinRoomReqInfo(info);
                synchronized (msgRetry) {
                    msgRetry.clear();
                }
                sendMessage(msg);
            }
        });
    }

    /**
     * Sent as a tracked request. Its reply is forwarded only if the stored request still carries
     * the leave-room opcmd.
     */
    @Override
    public void leaveRoom(final LeaveRoomReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertLeaveRoomReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void publish(final PublishReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertPublishReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    /**
     * Unlike the other requests, this one is converted on the caller's thread so that the
     * requestId chosen by ProtocolUtils can be returned at once. The send itself is still queued,
     * so the caller holds the id before the message leaves, and a reply can carry it back.
     */
    @Override
    public long subscribe(final SubscribeReqInfo info) {
        final ProtocalMessage protocalMessage = ProtocolUtils.convertSubscribeReqInfo(info);
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(protocalMessage.msg);
            }
        });
        return protocalMessage.requestId;
    }

    @Override
    public void transferP2PInfo(final P2PInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertP2PInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void unpublish(final UnpublishReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertUnpublishReqInfo(reqInfo);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void unsubscribe(final UnsubscribeReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertUnsubscribeReqInfo(reqInfo);
                sendMessage(msg);
            }
        });
    }

    /**
     * Sent with ignoreCache set, so a heartbeat produced while disconnected is not added to
     * msgRetry; it is still tracked in msgMap and can still trigger a connect. sendMessage may
     * insert its own heartbeat into an empty cache while in a room.
     */
    @Override
    public void heartbeat(final HeartbeatReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertHeartbeatReqInfo(info);
                sendMessage(msg, true, true);
            }
        });
    }

    @Override
    public void qualityStatistic(final QualityReportReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertQualityReportReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void timeStatistic(final TimeReportReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertTimeReportReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void invite(final InviteReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertInviteReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void replayOfInvite(final ReplyOfInviteReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertReplyOfInviteReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    /**
     * The inner call resolves by argument type to the private sendMessage(String), not back to
     * this method. The message id is later read from the stored request by getMsgId when the reply
     * arrives.
     */
    @Override
    public void sendMessage(final Msg4SendReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertMsg4SendReqInfo(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void eventReport(final EventReportReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertToEventReportReq(info);
                sendMessage(msg);
            }
        });
    }

    /**
     * Set this before the first connection attempt, because onWebSocketConnected and
     * onWebSocketError call reportManager without checking for null.
     */
    @Override
    public void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    /**
     * The device and room queries below follow the same posted, tracked flow. Their responses are
     * routed through handleRecvMsg and matched against msgMap like other replies.
     */
    @Override
    public void deviceRegister(final DeviceRegisterReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertDeviceRegisterReq(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void deviceHeartbeat(final DeviceHeartbeatReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertDeviceHeartbeatReq(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void getOnlineDevices(final OnlineDevicesReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertOnlineDevicesReq(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void getRoomCode(final RoomCodeReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertRoomCodeReq(info);
                sendMessage(msg);
            }
        });
    }

    @Override
    public void getRoomInfo(final RoomInfoReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String msg = ProtocolUtils.convertRoomInfoReq(info);
                sendMessage(msg);
            }
        });
    }

    // ---------------------WebSocketChannel.WebSocketChannelEvents------------------------------------------------------
    @Override
    public void onWebSocketMsg(final String message) {
        // Received text moves onto the handler thread here, and handleRecvMsg posts again. Parsing
        // therefore runs one queue hop later, after whatever was queued in between.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                handleRecvMsg(message);
            }
        });
    }

    @Override
    public void onWebSocketConnected() {
        Log.D(TAG, "onWebSocketConnected");
        // Reports the link time only when the socket opened with no retry spent and a start time
        // is pending. For example, a start at 1000 ms and an open at 1350 ms report "350". The
        // counter is read here, before the posted reset below restores it.
        if (currentRetryTimes == CONNECT_RETRY_TIMES && wssBuildLinkTimeCostBegin != -1) {
            long cost = System.currentTimeMillis() - wssBuildLinkTimeCostBegin;
            WssBuildLinkReportInfo reportInfo = new WssBuildLinkReportInfo();
            reportInfo.wssLinkResult = 0;
            reportInfo.wssLinkTime = cost + "";
            reportManager.reportData(2, reportInfo);
            wssBuildLinkTimeCostBegin = -1;
        }

        // The state change and the flush run on the handler thread so they are ordered with queued
        // sends. Sends queued before this runnable are cached and then flushed by resendMsg; sends
        // queued after it go straight out.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                bConnnected = true;
                currentRetryTimes = CONNECT_RETRY_TIMES;
                resendMsg();
            }
        });
    }

    /**
     * Only clears the flag and drops the client references. With both references null, the next
     * send starts a new connection through needStartConnection.
     */
    @Override
    public void onWebSocketClose(int code, String error) {
        Log.D(TAG, "onWebSocketClose, " + code + ", " + error);
        bConnnected = false;
        closeConnectionSocket();
    }

    /**
     * The link failure is reported only while the retry budget is untouched, which means one
     * report per run of consecutive failures. That includes an error raised while connected, since
     * a successful open restores the budget.
     */
    @Override
    public void onWebSocketError(final String error) {
        Log.D(TAG, "onWebSocketError message=" + error);
        if (currentRetryTimes == CONNECT_RETRY_TIMES) {
            WssBuildLinkReportInfo reportInfo = new WssBuildLinkReportInfo();
            reportInfo.wssLinkResult = -1;
            reportManager.reportData(2, reportInfo);
        }

        if (!bConnnected && currentRetryTimes > 0) {
            // reconnect after a delay while retries remain
            handlerWrapper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnectionSocket();
                }
            }, RETRY_INTERVAL);
            // Decremented after scheduling, so with a budget of 3 consecutive failures go 3→2,
            // 2→1, 1→0. The fourth failure then falls through to the error branch.
            currentRetryTimes--;
        } else {
            // Also reached when an error arrives while bConnnected is true. The counter is not
            // reset here, so a reconnect triggered by a later send has no retries left unless a
            // successful open restores them.
            if (signalReceiver != null) {
                signalReceiver.onError(ErrorCode.ERROR_NETWORK, error);
            }
            closeConnectionSocket();
        }
    }

    /**
     * Keeps the last 500 distinct requestIds in arrival order, and a repeat inside that window
     * returns true. For example, after ids 1 through 501 arrive, id 1 has been evicted and would
     * be accepted again, while ids 2 through 501 are rejected. contains is a linear scan of up to
     * 500 entries.
     */
    private boolean isDuplicate(long requestId) {
        if (requestIdQueue.contains(requestId)) {
            Log.I(TAG, "isDuplicate requestId=" + requestId);
            return true;
        } else {
            Log.I(TAG, "is not isDuplicate requestId=" + requestId);
            requestIdQueue.add(requestId);
            if (requestIdQueue.size() > 500) {
                requestIdQueue.remove(0);
            }
            return false;
        }
    }

    /**
     * Does its work on the handler thread, so dispatch, dedup and msgMap lookups never run in
     * parallel with sends.
     */
    public void handleRecvMsg(final String message) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                Log.D(TAG, "handleRecvMsg message=" + message);
                try {
                    // With no receiver the message is dropped before the dedup step, so its
                    // requestId is not recorded as seen.
                    if (signalReceiver == null) {
                        Log.D(TAG, "handleRecvMsg signalReceiver is null");
                        return;
                    }

                    JSONObject msgJSON = JSON.parseObject(message);
                    // getInteger returns a boxed value. A message with no opcmd fails when it is
                    // unboxed here, and the catch below only logs it.
                    int opcmd = msgJSON.getInteger("opcmd");
                    long requestId = msgJSON.getLongValue("requestId");
                    // Dedup runs before dispatch, so a repeated copy of a handled notification is
                    // neither handled nor acknowledged again.
                    boolean isDuplicate = isDuplicate(requestId);
                    if (isDuplicate) {
                        Log.I(TAG, "isDuplicate msg=" + message);
                        return;
                    }

                    // only server notifications are acknowledged
                    boolean needAck = false;
                    // An opcmd not listed here matches nothing, yet its requestId is still removed
                    // from msgMap below and stays recorded as seen.
                    if (1070 == opcmd) {
                        handlerEventReportReply(message);
                    } else if (1258 == opcmd) {
                        handleUserEventReportNotify(message);
                    } else if (1002 == opcmd) {
                        handleCreateRoomReply(message);
                    } else if (1004 == opcmd) {
                        handleJoinRoomReply(message);
                    } else if (1006 == opcmd) {
                        handleLeaveRoomReply(message);
                    } else if (1008 == opcmd) {
                        handlePublishReply(message);
                    } else if (1010 == opcmd) {
                        handleSubscribeReply(message);
                    } else if (1012 == opcmd) {
                        handleTransferP2PInfoReply(message);
                    } else if (1014 == opcmd) {
                        handleUnpublishReply(message);
                    } else if (1016 == opcmd) {
                        handleUnsubscribeReply(message);
                    } else if (1018 == opcmd) {
                        handleHeartbeatReply(message);
                    } else if (1022 == opcmd) {
                        handleQualityStatisticReply(message);
                    } else if (1024 == opcmd) {
                        handleTimeStatisticReply(message);
                    } else if (1026 == opcmd) {
                        handleInviteReply(message);
                    } else if (1028 == opcmd) {
                        handleReplyOfInviteReply(message);
                    } else if (1238 == opcmd) {
                        handleInviteNotify(message);
                    } else if (1222 == opcmd) {
                        handleOtherUsers(message);
                        needAck = true;
                    } else if (1224 == opcmd) {
                        handleNewUser(message);
                        needAck = true;
                    } else if (1226 == opcmd) {
                        handleNewPublisher(message);
                        needAck = true;
                    } else if (1228 == opcmd) {
                        handleP2PInfo(message);
                        needAck = true;
                    } else if (1230 == opcmd) {
                        handleCancelPublish(message);
                        needAck = true;
                    } else if (1232 == opcmd) {
                        handleNewSubscribe(message);
                        needAck = true;
                    } else if (1234 == opcmd) {
                        handleUserLeaves(message);
                        needAck = true;
                    } else if (1236 == opcmd) {
                        handleCancelSubscribe(message);
                        needAck = true;
                    } else if (1240 == opcmd) {
                        handleReplyOfInviteNotify(message);
                        needAck = true;
                    } else if (1202 == opcmd) {
                        handleDeviceRegisterResponse(message);
                    } else if (1204 == opcmd) {
                        handleDeviceHeartbeatResponse(message);
                    } else if (1206 == opcmd) {
                        handleOnlineDevideResponse(message);
                    } else if (1208 == opcmd) {
                        handleRoomCodeResponse(message);
                    } else if (1210 == opcmd) {
                        handleRoomInfoResponse(message);
                    } else if (1242 == opcmd) {
                        handleMsgNotify(message);
                        needAck = true;
                    } else if (1030 == opcmd) {
                        handleMsgResponse(message);
                    } else if (1244 == opcmd) {
                        handleRecordFinish(message);
                        needAck = true;
                    }

                    // Runs after the handler because the reply handlers look up the original
                    // request through msgMap in getReqMsgOpcmd and getMsgId. Removing it first
                    // would make them read -1 and drop the reply.
                    removeMsg(requestId);
                    if (needAck) {
                        // If a handler throws, the catch below skips both the removal and the ack.
                        ack(requestId);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    Log.E(TAG, "msg = " + message);
                    Log.E(TAG, "handleRecvMsg exp=" + exp.toString());
                }
            }
        });
    }

    /**
     * Reply handlers share one pattern. They forward the reply only when the request stored under
     * the same requestId carried the expected opcmd, so a reply whose request was never tracked,
     * or was already removed, is dropped quietly.
     */
    private void handlerEventReportReply(String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_EVENT_REPORT == reqOpCmd) {
            EventReportResp event = ProtocolUtils.convertToEventReportResp(messageStr);
            signalReceiver.recvEventReoprtReply(event);
        }
    }

    private void handleUserEventReportNotify(String messageStr) {
        UserEventReportNotifyInfo notifyInfo = ProtocolUtils.convertToUserEventReportNotifyInfo(messageStr);
        signalReceiver.recvUserEventReportNotify(notifyInfo);
    }

    /**
     * Stores the new sessionId before notifying the receiver, so notifications handled after this
     * reply pass isMessageValid.
     */
    private void handleCreateRoomReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_CREATE_ROOM == reqOpCmd) {
            CreateRoomRespInfo response = ProtocolUtils.convertToCreateRoomRespInfo(message);
            currentSessionId = response.sessionId;
            signalReceiver.recvCreateRoomReply(response);
        }
    }

    /**
     * As with create-room, the sessionId from the reply replaces currentSessionId before the
     * receiver hears of it.
     */
    private void handleJoinRoomReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_JOIN_ROOM == reqOpCmd) {
            JoinRoomRespInfo response = ProtocolUtils.convertToJoinRoomRespInfo(message);
            currentSessionId = response.sessionId;
            signalReceiver.recvJoinRoomReply(response);
        }
    }

    /**
     * currentSessionId is left as it was, so notifications carrying the old session still pass
     * isMessageValid after leaving.
     */
    private void handleLeaveRoomReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_LEAVE_ROOM == reqOpCmd) {
            BaseResponseInfo response = ProtocolUtils.convertToBaseResponseInfo(message);
            signalReceiver.recvLeaveRoomReply(response);
        }
    }

    private void handlePublishReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_PUBLISH == reqOpCmd) {
            PublishRespInfo response = ProtocolUtils.convertToPublishRespInfo(message);
            signalReceiver.recvPublishReply(response);
        }
    }

    /**
     * The subscribe requestId returned by subscribe() reaches the receiver inside the converted
     * reply only if the request was still in msgMap.
     */
    private void handleSubscribeReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_SUBSCRIBE == reqOpCmd) {
            SubscribeRespInfo response = ProtocolUtils.convertToSubscribeRespInfo(message);
            signalReceiver.recvSubscribeReply(response);
        }
    }

    private void handleTransferP2PInfoReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_P2P == reqOpCmd) {
            BaseStreamResponseInfo response = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvTransferP2PInfoReply(response);
        }
    }

    private void handleUnpublishReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_UNPUBLISH == reqOpCmd) {
            BaseStreamResponseInfo response = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvUnpublishReply(response);
        }
    }

    private void handleUnsubscribeReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_UNSUBSCRIBE == reqOpCmd) {
            BaseStreamResponseInfo response = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvUnsubscribeReply(response);
        }
    }

    /**
     * Heartbeats are tracked in msgMap like other requests, which is why their replies can be
     * matched here.
     */
    private void handleHeartbeatReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_HEARTBEAT == reqOpCmd) {
            BaseResponseInfo response = ProtocolUtils.convertToBaseResponseInfo(message);
            signalReceiver.recvHeartbeatReply(response);
        }
    }

    private void handleQualityStatisticReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_QUALITY_REPORT == reqOpCmd) {
            BaseStreamResponseInfo response = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvQualityStatisticReply(response);
        }
    }

    private void handleTimeStatisticReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_TIME_REPORT == reqOpCmd) {
            BaseStreamResponseInfo response = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvTimeStatisticReply(response);
        }
    }

    /**
     * The inviteId is read from the raw reply JSON, but only when conversion produced a response;
     * otherwise the receiver gets null for both.
     */
    private void handleInviteReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_INVITE == reqOpCmd) {
            BaseResponseInfo response = ProtocolUtils.convertToBaseResponseInfo(message);
            String inviteId = null;
            if (response != null) {
                JSONObject msgJSON = JSON.parseObject(message);
                inviteId = msgJSON.getString("inviteId");
            }
            signalReceiver.recvInviteReply(response, inviteId);
        }
    }

    /**
     * Same shape as handleInviteReply, with the inviteId taken from the reply and null when
     * conversion failed.
     */
    private void handleReplyOfInviteReply(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_REPLY_OF_INVITE == reqOpCmd) {
            BaseResponseInfo response = ProtocolUtils.convertToBaseResponseInfo(message);
            String inviteId = null;
            if (response != null) {
                JSONObject msgJSON = JSON.parseObject(message);
                inviteId = msgJSON.getString("inviteId");
            }
            signalReceiver.recvReplyOfInviteReply(response, inviteId);
        }
    }

    /**
     * Builds an ack that carries the received requestId and the current session. It is sent with
     * trackAck false, so it never enters msgMap, but it can still be cached in msgRetry while the
     * link is down. Because it is posted, it leaves after the handler's current work finishes.
     */
    private void ack(long requestId) {
        final long requestIdFinal = requestId;
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                AckReqInfo ackReqInfo = new AckReqInfo();
                ackReqInfo.ackRequestId = requestIdFinal;
                ackReqInfo.sessionId = currentSessionId;
                String msg = ProtocolUtils.convertAckReqInfo(ackReqInfo);
                sendMessage(msg, false);
            }
        });
    }

    /**
     * Published feeds take their uid from the participant, while subscribed feeds take theirs from
     * feedUid. A participant without a publish or subscribe array makes getJSONArray return null,
     * and the resulting exception drops the whole notification and its ack in handleRecvMsg. A
     * notification from another session is ignored here but is still removed and acknowledged by
     * the caller.
     */
    private void handleOtherUsers(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        List<ParticipantInfo> participantInfoList = new ArrayList<>();
        if (isMessageValid(msgJSON)) {
            JSONArray participants = msgJSON.getJSONArray("participants");
            for (int i = 0; i < participants.size(); i++) {
                ParticipantInfo p = new ParticipantInfo();
                p.uid = participants.getJSONObject(i).getString("uid");
                p.userType = participants.getJSONObject(i).getIntValue("userType");
                JSONArray feeds = participants.getJSONObject(i).getJSONArray("publish");
                for (int k = 0; k < feeds.size(); k++) {
                    JSONObject tmpFeed = feeds.getJSONObject(k);
                    FeedInfo f = new FeedInfo(p.uid,
                            tmpFeed.getString("feedId"),
                            tmpFeed.getString("tag"));
                    p.feedList.add(f);
                }

                JSONArray subscribeFeeds = participants.getJSONObject(i).getJSONArray("subscribe");
                for (int k = 0; k < subscribeFeeds.size(); k++) {
                    JSONObject tmpFeed = subscribeFeeds.getJSONObject(k);
                    FeedInfo f = new FeedInfo(tmpFeed.getString("feedUid"),
                            tmpFeed.getString("feedId"),
                            tmpFeed.getString("tag"));
                    p.subscribeIdList.add(f);
                }

                participantInfoList.add(p);
            }
            signalReceiver.recvParticipantsInfoNotify(participantInfoList);
        }
    }

    /**
     * Delivers only the participant uid and userType, and only for the current session.
     */
    private void handleNewUser(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            String uid = msgJSON.getString("participant");
            int userType = msgJSON.getIntValue("userType");
            signalReceiver.recvNewParticipantNotify(uid, userType);
        }
    }

    /**
     * If the feed object is missing or malformed, the receiver still gets the call, with a null
     * feed, rather than the notification being dropped.
     */
    private void handleNewPublisher(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            FeedInfo feed = null;
            try {
                feed = new FeedInfo();
                JSONObject feedJSON = msgJSON.getJSONObject("feed");
                feed.uid = feedJSON.getString("uid");
                feed.feedId = feedJSON.getString("feedId");
                feed.tag = feedJSON.getString("tag");
                feed.userType = feedJSON.getIntValue("userType");
            } catch (Exception e) {
                Log.E(TAG, "handleNewPublisher, " + e.getMessage());
                feed = null;
            }
            signalReceiver.recvNewPublisherNotify(feed);
        }
    }

    /**
     * Conversion works on the JSON already parsed here, so the message is not parsed a second
     * time.
     */
    private void handleP2PInfo(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (!isMessageValid(msgJSON)) {
            return;
        }

        P2PInfo p2pInfo = ProtocolUtils.convertToP2PInfo(msgJSON);
        signalReceiver.recvP2PInfoNotify(p2pInfo);
    }

    /**
     * Same as handleNewPublisher except that tag is not read, so it keeps FeedInfo's default.
     * Parse failures again produce a null feed.
     */
    private void handleCancelPublish(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            FeedInfo feed = null;
            try {
                feed = new FeedInfo();
                JSONObject feedJSON = msgJSON.getJSONObject("feed");
                feed.uid = feedJSON.getString("uid");
                feed.feedId = feedJSON.getString("feedId");
                feed.userType = feedJSON.getIntValue("userType");
            } catch (Exception e) {
                Log.E(TAG, "handleCancelPublish, " + e.getMessage());
                feed = null;
            }
            signalReceiver.recvCancelPublisherNotify(feed);
        }
    }

    /**
     * On any failure all three outputs are reset, so the receiver sees null, 0 and null instead of
     * partially filled values.
     */
    private void handleNewSubscribe(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            String subscriber = null;
            int userType = 0;
            FeedInfo feed = null;
            try {
                feed = new FeedInfo();
                subscriber = msgJSON.getString("subscriber");
                userType = msgJSON.getIntValue("userType");
                JSONObject feedJSON = msgJSON.getJSONObject("feed");
                feed.uid = feedJSON.getString("uid");
                feed.feedId = feedJSON.getString("feedId");
            } catch (Exception e) {
                Log.E(TAG, "handleNewSubscribe, " + e.getMessage());
                subscriber = null;
                userType = 0;
                feed = null;
            }
            signalReceiver.recvNewSubscriberNotify(subscriber, userType, feed);
        }
    }

    /**
     * Falls back to null and 0 values if reading the fields throws, and still notifies the
     * receiver.
     */
    private void handleUserLeaves(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            String uid = null;
            int exitType = 0;
            int userType = 0;
            try {
                uid = msgJSON.getString("participant");
                exitType = msgJSON.getIntValue("exitType");
                userType = msgJSON.getIntValue("userType");
            } catch (Exception e) {
                Log.E(TAG, "handleUserLeaves, " + e.getMessage());
                uid = null;
                exitType = 0;
                userType = 0;
            }

            signalReceiver.recvLeaveRoomParticipantNotify(uid, exitType, userType);
        }
    }

    /**
     * Unlike its siblings, feed stays a non-null FeedInfo when parsing fails and holds whatever
     * fields were set before the exception. The empty catch hides the error, and the receiver is
     * still called.
     */
    private void handleCancelSubscribe(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            String unsubscriber = null;
            int userType = 0;
            FeedInfo feed = new FeedInfo();
            try {
                unsubscriber = msgJSON.getString("unsubscriber");
                userType = msgJSON.getIntValue("userType");
                JSONObject feedJSON = msgJSON.getJSONObject("feed");
                feed.uid = feedJSON.getString("uid");
                feed.feedId = feedJSON.getString("feedId");
            } catch (Exception e) {
            }

            signalReceiver.recvCancelSubscribeNotify(unsubscriber, userType, feed);
        }
    }

    /**
     * No session check here, so invite notifications are delivered whatever sessionId they carry.
     */
    private void handleInviteNotify(final String message) {
        InviteNotifyInfo info = ProtocolUtils.convertToInviteNotifyInfo(message);
        signalReceiver.recvInviteNotify(info);
    }

    /**
     * Audio and video are marked enabled only when their value is exactly 1. When inviteInfo is
     * absent, both flags keep ReplyOfInviteNotifyInfo's defaults.
     */
    private void handleReplyOfInviteNotify(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            ReplyOfInviteNotifyInfo info = new ReplyOfInviteNotifyInfo();
            info.roomId = msgJSON.getString("roomId");
            info.invitee = msgJSON.getString("invitee");
            info.reply = msgJSON.getIntValue("reply");
            info.inviteTaskId = msgJSON.getString("inviteId");

            JSONObject inviteInfoJSON = msgJSON.getJSONObject("inviteInfo");
            if (inviteInfoJSON != null) {
                info.audioEnable = (inviteInfoJSON.getIntValue("audioEnable") == 1);
                info.videoEnable = (inviteInfoJSON.getIntValue("videoEnable") == 1);
            }

            signalReceiver.recvReplyOfInviteNotify(info);
        }
    }

    /**
     * Numeric fields that are missing read as 0 through getLongValue.
     */
    private void handleMsgNotify(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            Msg4Receive msgReceivedInfo = new Msg4Receive();
            msgReceivedInfo.msg = msgJSON.getString("msg");
            msgReceivedInfo.user = msgJSON.getString("uid");
            msgReceivedInfo.msgId = msgJSON.getLongValue("msgId");
            msgReceivedInfo.timestamp = msgJSON.getLongValue("timestamp");
            signalReceiver.recvMsgNotify(msgReceivedInfo);
        }
    }

    /**
     * The reply does not repeat the message id, so it is recovered from the stored request. It is
     * -1 when that request is no longer in msgMap.
     */
    private void handleMsgResponse(final String message) {
        int reqOpCmd = getReqMsgOpcmd(message);
        if (ProtocolUtils.OPCMD_MSG == reqOpCmd) {
            BaseResponseInfo response = ProtocolUtils.convertToBaseResponseInfo(message);
            long msgId = getMsgId(message);
            signalReceiver.recvMsgSendReply(response, msgId);
        }
    }

    /**
     * Passes only the recordId, for the current session.
     */
    private void handleRecordFinish(final String message) {
        JSONObject msgJSON = JSON.parseObject(message);
        if (isMessageValid(msgJSON)) {
            String recordId = msgJSON.getString("recordId");
            signalReceiver.recvRecordFinishNotify(recordId);
        }
    }

    /**
     * Device and room responses follow the reply pattern: they are forwarded only when the stored
     * request's opcmd matches, and nothing is acked.
     */
    private void handleDeviceRegisterResponse(final String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_DEVICE_REGISTER == reqOpCmd) {
            DeviceRegisterResp event = ProtocolUtils.convertToDeviceRegisterResp(messageStr);
            signalReceiver.recvDeviceRegisterReply(event);
        }
    }

    private void handleDeviceHeartbeatResponse(final String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_DEVICE_HEARTBEAT == reqOpCmd) {
            DeviceHeartbeatResp event = ProtocolUtils.convertToDeviceHeartbeatResp(messageStr);
            signalReceiver.recvDeviceHeartbeatReply(event);
        }
    }

    /**
     * Forwards the converted response only if the stored request was an online-devices query.
     */
    private void handleOnlineDevideResponse(final String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_ONLINE_DEVICES == reqOpCmd) {
            OnlineDevicesResp event = ProtocolUtils.convertToOnlineDevicesResp(messageStr);
            signalReceiver.recvOnlineDevices(event);
        }
    }

    private void handleRoomCodeResponse(final String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_ROOM_CODE == reqOpCmd) {
            RoomCodeResp event = ProtocolUtils.convertToRoomCodeResp(messageStr);
            signalReceiver.recvRoomCode(event);
        }
    }

    private void handleRoomInfoResponse(final String messageStr) {
        int reqOpCmd = getReqMsgOpcmd(messageStr);
        if (ProtocolUtils.OPCMD_ROOM_INFO == reqOpCmd) {
            RoomInfoResp event = ProtocolUtils.convertToRoomInfoResp(messageStr);
            signalReceiver.recvRoomInfo(event);
        }
    }

    /**
     * Returns true only when the message has a sessionId equal to currentSessionId. A missing
     * field, a null current session or any exception while reading gives false.
     */
    private boolean isMessageValid(JSONObject msgJSON) {
        boolean bResult = false;
        try {
            String sessionId = msgJSON.getString("sessionId");
            if (sessionId != null) {
                bResult = sessionId.equals(currentSessionId);
            }
        } catch (Exception exp) {
        }
        return bResult;
    }

    /**
     * The key is the decimal text of the id. A second send with the same requestId replaces the
     * stored message.
     */
    private void addMsgToQueue(long requestId, String msg) {
        synchronized (mLock) {
            msgMap.put(String.valueOf(requestId), msg);
        }
    }

    private void removeMsg(long requestId) {
        synchronized (mLock) {
            if (msgMap.containsKey(String.valueOf(requestId))) {
                msgMap.remove(String.valueOf(requestId));
            }
        }
    }

    /**
     * Returns null when no request with that id is stored.
     */
    private String getMsg(long requestId) {
        String msg = null;
        synchronized (mLock) {
            if (msgMap.containsKey(String.valueOf(requestId))) {
                msg = msgMap.get(String.valueOf(requestId));
            }
        }
        return msg;
    }

    /**
     * Runs on the handler thread after the socket opens and sends the cached messages in insertion
     * order. The transport is chosen per message from the config flag as it reads now, and a
     * message is skipped if that client reference is null. The list is cleared afterwards even if
     * nothing was written.
     */
    private void resendMsg() {
        if (condition < 0) {
            Log.W(TAG, "resendMsg condition<0:已经关闭，无法发送信息");
            return;
        }

        synchronized (msgRetry) {
            for (String msg : msgRetry) {
                if (configManager.getCommonConfig().alipayWssChannel) {
                    DefaultWebSocketClient alipayChannel = alipayWebSocketChannel;
                    if (alipayChannel != null) {
                        alipayChannel.send(msg);
                    }
                } else {
                    WebSocketChannel channel = mWebSocketChannel;
                    if (channel != null) {
                        channel.sendMessage(msg);
                    }
                }
            }
            msgRetry.clear();
        }
    }

    /**
     * Default path: the message is tracked for reply matching and may be cached while
     * disconnected.
     */
    private void sendMessage(String msg) {
        sendMessage(msg, true);
    }

    private void sendMessage(String msg, boolean trackAck) {
        sendMessage(msg, trackAck, false);
    }

    /**
     * trackAck controls whether the text is stored in msgMap for reply matching; ignoreCache
     * controls whether it is dropped instead of cached when disconnected. Every path returns at
     * once after close.
     */
    private void sendMessage(String msg, boolean trackAck, boolean ignoreCache) {
        if (condition < 0) {
            Log.W(TAG, "sendMessage condition<0:已经关闭，无法发送信息");
            return;
        }

        if (msg != null) {
            if (trackAck) {
                // The requestId is read from the outgoing JSON and stored before sending, so the
                // reply handler can find the original request.
                JSONObject objJSON = JSON.parseObject(msg);
                long requestId = objJSON.getLongValue("requestId");
                addMsgToQueue(requestId, msg);
            }

            // A connect starts only when both client references are null. Sends made while an
            // attempt is pending just wait, because the reference is already set.
            if (needStartConnection()) {
                startConnectionSocket();
            }
            // bConnnected stays false during the handshake too, so messages sent while a
            // connection is opening are cached and flushed by resendMsg on open.
            if (!bConnnected) {

                // while in a room, queue a heartbeat first so it goes out ahead of the cached messages
                if (msgRetry.size() == 0 && WebSocketProcessor.this.isInRoom) {
                    // The heartbeat carries the current session and enters msgRetry without being
                    // tracked in msgMap, so a reply to it is not matched. It is added even when
                    // ignoreCache is set.
                    HeartbeatReqInfo heartbeatReqInfo = new HeartbeatReqInfo();
                    heartbeatReqInfo.sessionId = currentSessionId;
                    String heartbeatMsg = ProtocolUtils.convertHeartbeatReqInfo(heartbeatReqInfo);
                    msgRetry.add(heartbeatMsg);
                }

                // Heartbeats skip this step, so only the heartbeat inserted above, if any, waits
                // for the flush.
                if (!ignoreCache) {
                    synchronized (msgRetry) {
                        msgRetry.add(msg);
                    }
                }
            } else {
                sendMessageOverConnection(msg);
            }
        } else {
            Log.D(TAG, "sendMessage failed with msg == null");
        }
    }

    /**
     * Both references null means either no attempt has been made yet or the last one was cleared
     * by closeConnectionSocket or by a rejected URL.
     */
    private boolean needStartConnection() {
        Log.I(TAG, "needStartConnection mWebSocketChannel=" + mWebSocketChannel +
                " alipayWebSocketChannel=" + alipayWebSocketChannel);
        return (mWebSocketChannel == null && alipayWebSocketChannel == null);
    }

    private void startConnectionSocket() {
        Log.I(TAG, "startConnectionSocket");
        mWebSocketChannel = null;
        alipayWebSocketChannel = null;

        isAlipayWssChannel = configManager.getCommonConfig().alipayWssChannel;
        if (mServerAddr != null && mServerAddr.length() != 0) {
            // The start time is taken for every attempt, including retries, but it is reported
            // only when the retry budget is still full.
            wssBuildLinkTimeCostBegin = System.currentTimeMillis();
            if (isAlipayWssChannel) {
                Log.D(TAG, "alipayWebSocketChannel create");

                URI serverUri = null;
                try {
                    serverUri = new URI(mServerAddr);
                } catch (URISyntaxException exp) {
                    Log.E(TAG, "serverUri invalid, " + exp.getMessage());
                }

                if (serverUri != null) {
                    Log.I(TAG, "alipayWebSocketChannel new");
                    alipayWebSocketChannel = new DefaultWebSocketClient(serverUri, new HashMap<String, String>(1), webSocketCallback);
                    try {
                        if (mServerAddr.startsWith("ws://")) {
                            alipayWebSocketChannel.connect();
                        } else if (mServerAddr.startsWith("wss://")) {
                            alipayWebSocketChannel.connectWithSSL();
                        } else {
                            Log.E(TAG, "url error, not ws::// or wss://, url = " + mServerAddr);
                            alipayWebSocketChannel = null;
                            if (signalReceiver != null) {
                                signalReceiver.onError(ErrorCode.ROOM_SERVER_INVALID, "server addr invalid, " + mServerAddr);
                            }
                        }
                    } catch (Exception exp) {
                        // A connect exception is only logged; the client reference stays set, so
                        // needStartConnection will not start another attempt until a close or
                        // error clears it.
                        Log.E(TAG, "connect error, " +  exp.getMessage());
                    }
                } else {
                    if (signalReceiver != null) {
                        signalReceiver.onError(ErrorCode.ROOM_SERVER_INVALID, "server addr invalid, " + mServerAddr);
                    }
                }
            } else {
                Log.I(TAG, "mWebSocketChannel new");
                // The channel gets this processor's handler and itself as the event listener, so
                // its events arrive through the WebSocketChannelEvents methods above.
                mWebSocketChannel = new WebSocketChannel(this.handlerWrapper, this);
                mWebSocketChannel.connect(mServerAddr);
            }
        } else {
            // A null or empty address starts no timer and builds no client; the receiver gets
            // ROOM_SERVER_INVALID.
            Log.I(TAG, "mServerAddr invalid = " + mServerAddr);
            if (signalReceiver != null) {
                signalReceiver.onError(ErrorCode.ROOM_SERVER_INVALID, "the server addr is null");
            }
        }
    }

    /**
     * Only drops the references and does not close the clients. With both null,
     * needStartConnection returns true on the next send.
     */
    private void closeConnectionSocket() {
        Log.I(TAG, "closeConnectionSocket");
        if (mWebSocketChannel != null) {
            mWebSocketChannel = null;
        }

        if (alipayWebSocketChannel != null) {
            alipayWebSocketChannel = null;
        }
    }

    private void sendMessageOverConnection(String msg) {
        // Uses the transport copy made at connect time, not the live config value. A null
        // reference means the message is logged and dropped, not cached.
        Log.I(TAG, "sendMessageOverConnection " + isAlipayWssChannel + " msg=" + msg);
        if (isAlipayWssChannel) {
            DefaultWebSocketClient alipayChannel = alipayWebSocketChannel;
            if (alipayChannel != null) {
                alipayChannel.send(msg);
            } else {
                Log.I(TAG, "alipayWebSocketChannel == null");
            }
        } else {
            WebSocketChannel channel = mWebSocketChannel;
            if (channel != null) {
                channel.sendMessage(msg);
            } else {
                Log.I(TAG, "mWebSocketChannel == null");
            }
        }
    }

    /**
     * Finds the request that a reply answers: it reads the reply's requestId, looks up the stored
     * request text and returns that request's opcmd. For example, a reply with requestId 42 whose
     * stored request has opcmd 1003 returns 1003. It returns -1 if nothing is stored under 42 or
     * the stored text has no readable opcmd.
     */
    private int getReqMsgOpcmd(String messageStr) {
        int opcmd = -1;

        JSONObject msgJSON = JSON.parseObject(messageStr);
        long requestId = msgJSON.getLongValue("requestId");
        String reqMsgStr = getMsg(requestId);
        if (reqMsgStr != null) {
            try {
                JSONObject tmpJSON = JSON.parseObject(reqMsgStr);
                opcmd = tmpJSON.getInteger("opcmd");
            } catch (Exception exp) {
            }
        }

        return opcmd;
    }

    /**
     * Same lookup as getReqMsgOpcmd, but it returns the stored request's msgId, -1 when the
     * request is gone, and 0 when the request exists without a msgId.
     */
    private long getMsgId(String messageStr) {
        long msgId = -1;

        JSONObject msgJSON = JSON.parseObject(messageStr);
        long requestId = msgJSON.getLongValue("requestId");
        String reqMsgStr = getMsg(requestId);
        if (reqMsgStr != null) {
            try {
                JSONObject tmpJSON = JSON.parseObject(reqMsgStr);
                msgId = tmpJSON.getLongValue("msgId");
            } catch (Exception exp) {
            }
        }

        return msgId;
    }

    /**
     * Adapts the socketcraft callbacks onto this processor's event methods, so both transports
     * feed the same connect, close, error and message handling.
     */
    private WebSocketCallback webSocketCallback = new WebSocketCallback() {
        @Override
        public void onSocketOpen() {
            Log.V(TAG, "onSocketOpen");
            WebSocketProcessor.this.onWebSocketConnected();
        }

        @Override
        public void onSocketClose() {
            Log.V(TAG, "onSocketClose");
            // The socketcraft client supplies no close code, so -1 and a fixed reason are passed
            // on.
            WebSocketProcessor.this.onWebSocketClose(-1, "socket close");
        }

        // Binary frames are only logged and never reach handleRecvMsg.
        @Override
        public void onSocketMessage(ByteBuffer data) {
            Log.V(TAG, "onSocketMessage");
        }

        @Override
        public void onSocketMessage(String message) {
            Log.V(TAG, "onSocketMessage, " + message);
            WebSocketProcessor.this.onWebSocketMsg(message);
        }

        @Override
        public void onSocketError(String error) {
            Log.V(TAG, "onSocketError, " + error);
            WebSocketProcessor.this.onWebSocketError(error);
        }
    };

    /**
     * Bridges socketcraft's logging interface onto this module's Log. Throwable variants log only
     * the throwable's message.
     */
    private SCLogCatInterface logcatImpl = new SCLogCatInterface() {
        @Override
        public void info(String tag, String msg) {
            Log.I(tag, msg);
        }

        @Override
        public void verbose(String tag, String msg) {
            Log.V(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.D(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.W(tag, msg);
        }

        @Override
        public void warn(String tag, Throwable throwable) {
            Log.W(tag, throwable.getMessage());
        }

        @Override
        public void warn(String tag, String msg, Throwable throwable) {
            Log.W(tag, msg + ", " + throwable.getMessage());
        }

        @Override
        public void error(String tag, String msg) {
            Log.E(tag, msg);
        }

        @Override
        public void error(String tag, Throwable throwable) {
            Log.E(tag, throwable.getMessage());
        }

        @Override
        public void error(String tag, String msg, Throwable throwable) {
            Log.E(tag, msg + ", " + throwable.getMessage());
        }


        @Override
        public void printInfo(String tag, String msg) {
            Log.I(tag, msg);
        }

        // Logged at info level, not error, while the other error methods use Log.E.
        @Override
        public void printError(String tag, Throwable throwable) {
            Log.I(tag, throwable.getMessage());
        }
    };
}
