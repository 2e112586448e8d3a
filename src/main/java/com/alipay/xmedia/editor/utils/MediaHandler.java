/*
 * Sends runnables and messages to a Handler and hands each message to the subclass's handleMessage
 * on the looper's thread. The Handler runs either on a HandlerThread that this object creates and
 * owns, or on a looper the caller supplies. After release, the handler is null, so post and the
 * send and obtain methods must not be called.
 */
package com.alipay.xmedia.editor.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Handler封装
 *
 */
public abstract class MediaHandler {

    protected abstract void handleMessage(Message msg);

    private Handler        mHandler;
    private HandlerThread     mHandlerThread;

    /**
     * Starts its own named thread, and release later quits it.
     */
    public MediaHandler(String name) {
        mHandlerThread = new HandlerThread(name);
        mHandlerThread.start();
        mHandler = new InnerHandler(mHandlerThread.getLooper());
    }

    /**
     * Uses the caller's looper and owns no thread, so release only clears pending messages and
     * does not quit that looper.
     */
    public MediaHandler(Looper looper) {
        mHandler = new InnerHandler(looper);
    }

    public void release() {
        if (mHandlerThread != null) {
            // From API 18, quitSafely lets messages that are already due run before the thread
            // stops. On older versions, quit drops everything still pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                mHandlerThread.quitSafely();
            else
                mHandlerThread.quit();
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mHandlerThread = null;
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(Message message) {
        mHandler.sendMessage(message);
    }

    public void sendMessageDelayed(Message message, long delay) {
        mHandler.sendMessageDelayed(message,delay);
    }

    public Message obtainMessage(int msgType, Object data) {
        return mHandler.obtainMessage(msgType, data);
    }

    private class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper's thread, after Handler's default handling.
            MediaHandler.this.handleMessage(msg);
        }
    }
}
