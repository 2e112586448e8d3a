/*
 * Passes leave and return events on to every registered APUserLeaveHintListener.
 * onUserLeaveOrRetrun turns the incoming type into a call to moveToBackground or moveToForeground,
 * passing the class name of the global context, which is used only in the log line. Each of those
 * loops over the listener list and sends USER_LEAVE or USER_RETURN. startMonitor and stopMonitor
 * do nothing, so events arrive only through onUserLeaveOrRetrun.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.Context;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

import java.util.ArrayList;
import java.util.List;

public class UserLeaveHintMonitor implements Monitor {

    public static final int USER_LEAVE = 0;
    public static final int USER_RETURN = 1;
    public static final String TAG = "UserLeaveHintMonitor";
    private ProcessFgBgWatcherWrapper.FgBgCallback fgBgCallback = null;
    private List<APUserLeaveHintListener> listeners = new ArrayList<>();
    private boolean isForeground = true;

    @Override
    public void startMonitor() {
    }

    @Override
    public void stopMonitor() {
    }

    /**
     * Only USER_LEAVE (0) means leaving, and any other value counts as a return, so type 5 sends
     * USER_RETURN. Nothing is sent when there is no context, and exceptions thrown by listeners
     * are caught and logged.
     */
    public void onUserLeaveOrRetrun(int type) {
        Log.I(TAG, "onUserLeaveOrRetrun type=" + type);
        if (type == USER_LEAVE) {
            // 进入后台
            Context context = ContextUtility.getContext();
            if (context != null) {
                try {
                    moveToBackground(context.getClass().getName());
                } catch (Exception e) {
                    Log.E(TAG, "onUserLeaveOrRetrun:moveToBackground:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // 进入前台
            Context context = ContextUtility.getContext();
            if (context != null) {
                try {
                    moveToForeground(context.getClass().getName());
                } catch (Exception e) {
                    Log.E(TAG, "onUserLeaveOrRetrun:moveToBackground:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends rather than replaces, so adding the same listener twice makes it hear each event
     * twice; null is accepted and skipped when events are sent.
     */
    public void setListener(APUserLeaveHintListener listerner) {
        listeners.add(listerner);
    }

    /**
     * 将isForeground标志置为true
     */
    public void setForeground() {
        isForeground = true;
    }

    private void moveToForeground(String activityName) {
        Log.I(TAG, "onMoveToForeground, activity = "
                + activityName + " context = " + ContextUtility.getContext());
        for (APUserLeaveHintListener listerner : listeners) {
            if (null != listerner) {
                listerner.onUserLeaveOrReturn(USER_RETURN);
            }
        }
    }

    private void moveToBackground(String activityName) {
        Log.I(TAG, "onMoveToBackground, activity = "
                + activityName + " context = " + ContextUtility.getContext());
        for (APUserLeaveHintListener listerner : listeners) {
            if (null != listerner) {
                listerner.onUserLeaveOrReturn(USER_LEAVE);
            }
        }
    }

    public interface APUserLeaveHintListener {
        void onUserLeaveOrReturn(int type);
        // 0: leave, 1: return
    }

}
