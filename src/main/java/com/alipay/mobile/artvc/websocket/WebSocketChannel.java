/*
 * Wraps an autobahn WebSocketConnection as a signalling channel whose connect and sendMessage must
 * run on the handler's thread. The library's open, close and text callbacks post runnables to that
 * handler, so state changes and event delivery happen there. mState starts NEW, becomes CONNECTED
 * on open, CLOSED on close or local disconnect, and ERROR on a failed connect, and checkState
 * gates every step by it. disconnect may run on any thread and blocks on closeEventLock until
 * onClose signals or the wait times out.
 */
package com.alipay.mobile.artvc.websocket;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import java.net.URI;

/**
 * WebSocket客户端.
 */
public class WebSocketChannel implements IWebSocketChannel, WebSocket.WebSocketConnectionObserver {
    private static final String TAG = "WebSocketChannel";
    /**
     * Its looper thread is the only thread allowed to call connect and sendMessage, and it runs
     * every posted callback runnable.
     */
    private final HandlerWrapper mHandler;

    /**
     * A new connection object is made by each connect; it stays null until the first one, which
     * disconnect checks before closing a NEW channel.
     */
    private WebSocketConnection mWSocket;
    private WebSocketChannelEvents mEvents;
    /**
     * Written by posted runnables on the handler thread and by disconnect under the instance lock,
     * but read without a lock by getState and the log lines.
     */
    private WebSocketConnectionState mState;
    private String mWSServerUrl;

    // WebSocket连接的状态
    public enum WebSocketConnectionState {
        NEW,
        CONNECTED,
        CLOSED,
        ERROR
    }

    private final Object closeEventLock = new Object();
    /**
     * Becomes true once onClose arrives for the current connection.
     */
    private boolean closeEvent;

    /** Set by a local disconnect and cleared by connect; an open applied after it is dropped. */
    private boolean disconnected;

    /**
     * WebSocket服务回调事件的观察者.
     */
    public interface WebSocketChannelEvents {

        /**
         * WebSocket收到消息.
         * @param message 消息内容
         */
        void onWebSocketMsg(final String message);

        /**
         * WebSocket连接已关闭.
         */
        void onWebSocketClose(int code, String reason);

        /**
         * WebSocket 错误
         */
        void onWebSocketError(final String description);

        /**
         * WebSocket 连接成功
         */
        void onWebSocketConnected();
    }

    /**
     * 构造函数.
     * @param eh 执行操作和回调的线程Handler
     * @param events WebSocket的回调
     */
    public WebSocketChannel(HandlerWrapper eh, WebSocketChannelEvents events) {
        mHandler = eh;
        mEvents = events;
        mState = WebSocketConnectionState.NEW;
    }

    @Override
    public void connect(String wsUrl) {
        checkIfCalledOnValidThread(); // 必须在mHandler的线程中调用
        // Only CONNECTED refuses; NEW, CLOSED and ERROR all allow a fresh connection, for example
        // a reconnect after an error.
        if (!checkState(STEP_CONNECT)) {
            Log.D(TAG, "Connect error:WebSocket is already connected.");
            return;
        }
        this.mWSServerUrl = wsUrl;
        synchronized (closeEventLock) {
            closeEvent = false;
        }
        // Clearing this lets the open runnable of the new connection set CONNECTED.
        synchronized (this) {
            disconnected = false;
        }
        try {
            // A bad URI or a failure thrown by the library lands in the catch, which reports
            // through onWebSocketError instead of throwing to the caller.
            mWSocket = new WebSocketConnection();
            mWSocket.connect(new URI(mWSServerUrl), this);
        } catch (Exception e) {
            Log.E(TAG, "connect exp:" + e.getMessage());
            // State turns ERROR only when the posted runnable runs, and only if it is not ERROR
            // already.
            notifyError("WebSocket connection error: " + e.toString());
        }
    }

    @Override
    public void sendMessage(String message) {
        Log.D(TAG, "sendMessage state=" + mState + ";msg=" + message);
        checkIfCalledOnValidThread();
        // Only CONNECTED passes; messages in NEW, CLOSED or ERROR are logged and dropped, not
        // queued.
        if (checkState(STEP_SEND)) {
            mWSocket.sendTextMessage(message);
        } else {
            Log.D(TAG, "sendMessage error in state=" + mState + ";msg=" + message);
        }
    }

    @Override
    public void disconnect() {
        // Unlike connect and sendMessage, this has no thread check and may run on any thread, so
        // the state is read and set under the lock that the open runnable takes. A connection
        // still NEW is closed too, since its open may be on its way.
        try {
            synchronized (this) {
                disconnected = true;
                // checkState admits CONNECTED and ERROR, and the second clause adds NEW once a
                // socket exists; CLOSED is skipped, so a second disconnect does not touch the
                // socket.
                if (checkState(STEP_DISCONNECT) || (mState == WebSocketConnectionState.NEW && mWSocket != null)) {
                    mWSocket.disconnect();
                    // With CLOSED set here, the later onClose runnable fails its STEP_CLOSE check,
                    // so onWebSocketClose is not delivered for a local disconnect.
                    mState = WebSocketConnectionState.CLOSED;
                }
            }
        } catch (Exception e) {
            Log.E(TAG, "sendMessage exp:" + e.getMessage());
        }
        // 等待客户端收到回调通知：onClose，退出
        synchronized (closeEventLock) {
            // Waits at most once for up to 1000 ms, then breaks whether or not onClose arrived;
            // only an interrupt repeats the wait. closeEvent is cleared by each connect, so every
            // connection's disconnect waits for its own onClose.
            while (!closeEvent) {
                try {
                    closeEventLock.wait(1000);
                    break;
                } catch (InterruptedException e) {
                    Log.D(TAG, "disconnect Wait error: " + e.toString());
                }
            }
        }
        Log.D(TAG, "Disconnecting WebSocket done.");
    }

    /**
     * Step codes for checkState, each mapped to one state test there.
     */
    private static final int STEP_CONNECT = 1;
    private static final int STEP_SEND = 2;
    private static final int STEP_MSG = 3;
    private static final int STEP_DISCONNECT = 4;
    private static final int STEP_ERROR = 5;
    private static final int STEP_CLOSE = 6;

    /**
     * 检查WebSocket的操作是否符合当前实例的状态，避免一些边界异常.
     * @param step 要进行的动作
     */
    private boolean checkState(int step) {
        boolean ret;
        switch (step) {
            case STEP_CONNECT:
                ret = mState != WebSocketConnectionState.CONNECTED;
                break;
            case STEP_SEND:
                ret = mState == WebSocketConnectionState.CONNECTED;
                break;
            case STEP_MSG:
                ret = mState == WebSocketConnectionState.CONNECTED;
                break;
            case STEP_DISCONNECT:
                ret = mState == WebSocketConnectionState.CONNECTED || mState == WebSocketConnectionState.ERROR;
                break;
            case STEP_ERROR:
                ret = mState != WebSocketConnectionState.ERROR;
                break;
            case STEP_CLOSE:
                ret = mState != WebSocketConnectionState.CLOSED;
                break;
            default:
                // An unknown step yields false, so the action is refused.
                ret = false;
        }
        Log.D(TAG, "checkState ret=" + ret + ";mState=" + mState + ";step=" + step);
        return ret;
    }

    @Override
    public void onOpen() {
        // Runs on the library's thread, so no state is touched here directly.
        Log.D(TAG, "WebSocket onOpen connection opened to: " + mWSServerUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // State changes only when this runnable runs on the handler thread, so sendMessage
                // called before then is dropped. After a local disconnect the open is not applied.
                synchronized (WebSocketChannel.this) {
                    if (disconnected) {
                        return;
                    }
                    mState = WebSocketConnectionState.CONNECTED;
                }
                mEvents.onWebSocketConnected();
            }
        });
    }

    @Override
    public void onClose(final WebSocketCloseNotification code, final String reason) {
        // closeEvent is signalled at once, before the state update is posted; if disconnect is
        // blocking the handler thread, that runnable only runs after disconnect returns.
        Log.D(TAG, "WebSocket onClose Code=" + code + ";Reason=" + reason + ";State=" + mState);
        synchronized (closeEventLock) {
            closeEvent = true;
            closeEventLock.notify();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkState(STEP_CLOSE)) {
                    mState = WebSocketConnectionState.CLOSED;
                    // ordinal() passes the enum's position, not a protocol close code.
                    mEvents.onWebSocketClose(code.ordinal(), reason);
                }
            }
        });
    }

    @Override
    public void onTextMessage(final String message) {
        Log.D(TAG, "onTextMessage WSS->C: " + message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Text arriving before the open runnable has run, or after close or error, is
                // dropped.
                if (checkState(STEP_MSG)) {
                    mEvents.onWebSocketMsg(message);
                }
            }
        });
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        // Raw text and binary frames are only logged, never forwarded to mEvents.
        Log.D(TAG, "onRawTextMessage WSS->C: " + payload);
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        Log.D(TAG, "onBinaryMessage WSS->C: " + payload);
    }

    // 限制调用线程保证同步
    private void checkIfCalledOnValidThread() {
        // Any other thread gets an IllegalStateException, which connect and sendMessage let
        // propagate to their caller.
        if (Thread.currentThread() != mHandler.getHandler().getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    public WebSocketConnectionState getState() {
        return mState;
    }

    private void notifyError(final String errorMsg) {
        Log.D(TAG, errorMsg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first error after leaving ERROR is reported; further errors while in
                // ERROR are swallowed.
                if (checkState(STEP_ERROR)) {
                    mState = WebSocketConnectionState.ERROR;
                    mEvents.onWebSocketError(errorMsg);
                }
            }
        });
    }
}
