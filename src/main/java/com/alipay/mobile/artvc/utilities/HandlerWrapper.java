/*
 * Wraps an Android Handler so that each task posted through it runs inside a try/catch. A
 * throwable escaping a task goes to an OnHandlerWrapperCatchListener instead of reaching the
 * handler's thread. Each wrapper also captures an Exception at posting time, so the listener gets
 * both the failure and the stack of whoever posted the task. post and postDelayed use the caller's
 * Runnable as the message token, which is how removeCallbacks finds the wrapped copies.
 */
package com.alipay.mobile.artvc.utilities;

import android.os.Handler;
import android.os.SystemClock;

import com.alipay.mobile.artvc.client.ReportEventToServerListener;
import com.alipay.mobile.artvc.constants.ReportEventType;
import com.alipay.mobile.artvc.log.Log;

import java.util.HashMap;
import java.util.Map;

public class HandlerWrapper {
    private static final String TAG = "HandlerWrapper";

    private Handler handler;
    private OnHandlerWrapperCatchListener onCatchListener;
    /**
     * Used only in the default listener's log lines.
     */
    private String handlerName = "";

    public HandlerWrapper (Handler innerHandler, OnHandlerWrapperCatchListener catchListener) {
        this.handler = innerHandler;
        this.onCatchListener = catchListener;

        // A null listener is replaced by the default, so onCatchListener is set whenever a task
        // runs.
        if (onCatchListener == null)
            setDefaultHandler();
    }

    public void setHandlerName (String hName) {
        this.handlerName = hName == null ? "" : hName;
    }

    public Handler getHandler () {
        return this.handler;
    }

    public boolean postWrapperRunnable(HandlerWrapperRunnable hwRunnable) {
        // Posts without a token, so removeCallbacks cannot cancel these tasks.
        return this.handler.post(getRunnableWrapper(hwRunnable));
    }

    public interface OnHandlerWrapperCatchListener {
        /**
         * The first argument is the failure; the second is the Exception captured when the task
         * was posted, whose stack shows the posting site.
         */
        void OnCatch(Throwable throwable, Throwable throwableMsg);
    }

    public interface HandlerWrapperRunnable {
        /**
         * Unlike Runnable, it may throw HandlerWrapperAssertException, which the wrapper catches
         * like any other throwable.
         */
        void run () throws HandlerWrapperAssertException;
    }

    /**
     * Throws instead of returning false, so a task can stop at a failed check and still be
     * reported through the catch listener.
     */
    public static void assertTrue(boolean expression) throws HandlerWrapperAssertException {
        if (expression)
            return;
        throw new HandlerWrapperAssertException();
    }

    /**
     * The check is exact class equality, so a subclass of clazz fails just as a missing key or
     * null value does; after that, the cast cannot fail.
     */
    public static <T> T getMapValue(Map map, String mapValueKey, Class<T> clazz) throws HandlerWrapperAssertException {
        Object value = map.get(mapValueKey);
        assertTrue(value != null && value.getClass().equals(clazz));

        return (T)value;
    }

    public static String getMapStringValue(Map map, String mapValueKey) throws HandlerWrapperAssertException {
        return getMapValue(map, mapValueKey, String.class);
    }

    // post; the original runnable is the token of its wrapper, so removeCallbacks finds it
    public boolean post(Runnable r) {
        // Posting at the current uptime gives Handler.post timing while still allowing a token.
        return this.handler.postAtTime(getRunnableWrapper(r), r, SystemClock.uptimeMillis());
    }

    // postDelay
    public boolean postDelayed(Runnable r, long delayMillis) {
        // Negative delays are clamped to 0. Example: a delay of 500 at uptime 10000 runs at 10500.
        return this.handler.postAtTime(getRunnableWrapper(r), r, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }
    public final void removeCallbacks(Runnable r) {
        // a null token would remove every task, where removeCallbacks(null) removes none
        if (r != null) {
            // Removes every pending message and callback whose token is r, which covers each
            // wrapper posted for r through post or postDelayed.
            this.handler.removeCallbacksAndMessages(r);
        }
    }

    // Manual rescue
    public void onCatch(String innerHandlerName) {
        // For problems a caller detects itself: innerHandlerName becomes the failure's message,
        // and the second Throwable, created here, carries this call's stack.
        onCatchListener.OnCatch(new Throwable(innerHandlerName), new Throwable());
    }

    private void setDefaultHandler() {
        onCatchListener = new OnHandlerWrapperCatchListener() {
            // Looked up when the listener is created; if it is absent then, OnCatch looks again on
            // each call, so a listener registered later is still found.
            ReportEventToServerListener reportEventToServerListener = (ReportEventToServerListener) ListenerManager.getListenerByName(ReportEventToServerListener.class.getName());
            @Override
            public void OnCatch(Throwable throwable, Throwable throwableMsg) {
                if (reportEventToServerListener == null) {
                    reportEventToServerListener = (ReportEventToServerListener) ListenerManager.getListenerByName(ReportEventToServerListener.class.getName());
                }
                if (throwable != null) {
                    Log.E(TAG, "OnCatch:"+ handlerName +":throwableMsg:" + throwable.getMessage());
                } else {
                    Log.E(TAG, "OnCatch:"+ handlerName);
                }

                throwableMsg.printStackTrace();
                String at = "";
                // When a task was posted through post, postDelayed or postWrapperRunnable, frame 0
                // is getRunnableWrapper and frame 1 the posting method, so frame 2 is the code
                // that posted.
                if (throwableMsg.getStackTrace().length >= 3) {
                    StackTraceElement stackTraceElement = throwableMsg.getStackTrace()[2];
                    at += stackTraceElement;
                }

                Map map = new HashMap<String, String>();
                map.put("errMsg", throwableMsg.getMessage());
                map.put("at", at);
                if (reportEventToServerListener != null)
                    reportEventToServerListener.reportEventToServer(ReportEventType.ON_HANDLER_WRAPPER_ONCATCH, "HandlerWrapperOnCatch", map);
            }
        };
    }

    private Runnable getRunnableWrapper (final Runnable runnable) {
        // Created now, on the posting thread, so its stack records where the task was posted
        // rather than where it runs.
        final Throwable stackMsgThrowable = new Exception();
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable throwable) {
                    // Catching Throwable also catches Errors, so the handler thread keeps running
                    // and the listener is left as the only trace of the failure.
                    onCatchListener.OnCatch(throwable, stackMsgThrowable);
                }
            }
        };
    }

    /**
     * The same wrapping for HandlerWrapperRunnable; its checked HandlerWrapperAssertException is
     * caught here too.
     */
    private Runnable getRunnableWrapper (final HandlerWrapperRunnable runnable) {
        final Throwable stackMsgThrowable = new Exception();
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable throwable) {
                    onCatchListener.OnCatch(throwable, stackMsgThrowable);
                }
            }
        };
    }
}
