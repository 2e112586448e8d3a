/*
 * Watches phone call state and relays it to one APInterruptListener as ITRP_TYPE codes.
 * startMonitor registers a receiver for outgoing-call and phone-state broadcasts. The first such
 * broadcast that comes with a context gets the TelephonyManager and attaches phoneStateListener,
 * so later call-state changes arrive through onCallStateChanged. That handler re-reads the current
 * call state, prefers it over the reported one, and maps idle, off-hook and other states to
 * PHONE_OFF, PHONE_ON and PHONE_ING. startBroadcastMonitor can build a second receiver for alarm
 * and reminder broadcasts, gated by debug, and stopMonitor drops the listener, detaches
 * phoneStateListener and unregisters the phone receiver.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

/**
 * 监听电话来临，闹钟
 */
public class InterruptMonitor implements Monitor {
    private static final String TAG = "InterruptMonitor";

    public interface APInterruptListener {
        void onInterrupt(int type);
    }

    /**
     * Codes passed to onInterrupt: the phone codes come from call states, while ALARM and REMINDER
     * come from broadcasts.
     */
    public static final int ITRP_TYPE_PHONE_ON = 0;
    public static final int ITRP_TYPE_PHONE_OFF = 1;
    public static final int ITRP_TYPE_ALARM = 2;
    public static final int ITRP_TYPE_REMINDER = 3;
    public static final int ITRP_TYPE_PHONE_ING = 4; // 来电响铃状态

    /**
     * Set by the phone receiver on the first broadcast it gets; it stays null if none arrived, and
     * then stopMonitor has nothing to detach.
     */
    private TelephonyManager mTelMgr = null;
    private APInterruptListener mListener = null;
    private BroadcastReceiver mReceiver;
    private boolean debug = true; // 控制闹钟/提醒广播监听是否启用
    private BroadcastReceiver phoneReceiver = null; // 打电话时通过广播监听

    private static final String ACTION_REMINDER = "android.intent.action.EVENT_REMINDER";
    /**
     * Every entry ends with ALARM_ALERT, and the alarm receiver tests that suffix rather than
     * looking an action up in this list.
     */
    private static final String[] ACTIONS_ALARM = new String[]{
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.lge.clock.alarmclock.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.worldclock.ALARM_ALERT",
            "com.lenovomobile.deskclock.ALARM_ALERT",
            "com.cn.google.AlertClock.ALARM_ALERT",
            "com.htc.android.worldclock.intent.action.ALARM_ALERT",
            "com.lenovo.deskclock.ALARM_ALERT",
            "com.oppo.alarmclock.alarmclock.ALARM_ALERT",
            "com.zdworks.android.zdclock.ACTION_ALARM_ALERT",
    };

    public void setListener(APInterruptListener listener) {
        this.mListener = listener;
    }

    public void startMonitor() {
        Log.I(TAG, "startMonitor");
        startPhoneCallMonitor();
    }

    /**
     * True only while the call state is OFFHOOK; with no context it returns false, and
     * getPhoneState would also report IDLE in that case.
     */
    public static boolean isOnPhoneCall() {
        Context context = ContextUtility.getContext();
        if (context != null) {
            return getPhoneState(ContextUtility.getContext()) == TelephonyManager.CALL_STATE_OFFHOOK ? true : false;
        } else {
            Log.E(TAG, "isOnPhoneCall context==null");
            return false;
        }
    }

    private void startPhoneCallMonitor() {
        // The content of these broadcasts is never read; their only use is to trigger attaching
        // phoneStateListener the first time one arrives.
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("android.intent.action.PHONE_STATE");
        phoneReceiver = new BroadcastReceiver() {
            // Makes sure listen is attached once per receiver, even though phone-state broadcasts
            // repeat; it stays false if no TelephonyManager was obtained, so a later broadcast
            // tries again.
            private boolean isListen = false;

            public void onReceive(Context context, Intent intent) {
                Log.I(TAG, "phone call onReceive, action = " + intent.getAction());
                if (!isListen) {
                    if (context != null) {
                        mTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (mTelMgr != null) {
                            mTelMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                            isListen = true;
                        }
                    } else {
                        Log.E(TAG, "onReceive failed with context = null");
                    }
                }
            }
        };
        // Without a context the receiver is never registered, so no call events reach the
        // listener.
        if (ContextUtility.getContext() != null) {
            ContextUtility.getContext().registerReceiver(phoneReceiver, filter);
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The state is polled again and wins over the callback argument: if RINGING is
            // reported but getCallState says OFFHOOK, the listener receives PHONE_ON.
            int getState = getPhoneState(ContextUtility.getContext());
            Log.I(TAG, "onCallStateChanged, state = " + state + ", phoneNumber = " + incomingNumber + " getState = " + getState);
            if (getState != state) {
                Log.E(TAG, "state != getState");
                state = getState;
            }
            if (null != mListener) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    mListener.onInterrupt(ITRP_TYPE_PHONE_OFF);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mListener.onInterrupt(ITRP_TYPE_PHONE_ON);
                } else { //ringing
                    mListener.onInterrupt(ITRP_TYPE_PHONE_ING);
                }
            }
        }
    }; // end Listener

    /**
     * Falls back to CALL_STATE_IDLE when there is no context, so callers see "no call" instead of
     * failing.
     */
    private static int getPhoneState(Context context) {
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telManager.getCallState();
        } else {
            Log.E(TAG, "getPhoneState context==null");
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    private void startBroadcastMonitor() {
        // The mReceiver null check stops a second registration; when debug is false the method
        // does nothing.
        if (mReceiver == null && debug) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_REMINDER);
            for (String string : ACTIONS_ALARM) {
                filter.addAction(string);
            }
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mListener == null) {
                        return;
                    }
                    Log.D(TAG, "onReceive action=" + intent.getAction());
                    // Matched by suffix, so an action such as one ending in ACTION_ALARM_ALERT
                    // also counts as ALARM.
                    if (intent.getAction().endsWith("ALARM_ALERT")) {
                        mListener.onInterrupt(ITRP_TYPE_ALARM);
                    } else {
                        // The reminder action is compared case-insensitively; an action matching
                        // neither test is ignored.
                        if (ACTION_REMINDER.equalsIgnoreCase(intent.getAction())) {
                            mListener.onInterrupt(ITRP_TYPE_REMINDER);
                        }
                    }
                }
            };
            if (ContextUtility.getContext() != null) {
                ContextUtility.getContext().registerReceiver(mReceiver, filter);
            }
        }
    }

    private void stopBroadcastMonitor() {
        // Mirrors the debug gate in startBroadcastMonitor, so with debug false neither method
        // touches mReceiver.
        if (!debug) {
            return;
        }
        if (mReceiver != null) {
            if (ContextUtility.getContext() != null) {
                ContextUtility.getContext().unregisterReceiver(mReceiver);
            }
            // Cleared so that a later startBroadcastMonitor registers a fresh receiver.
            mReceiver = null;
        }
    }

    /**
     * The listener is cleared first, so any callback that still arrives finds it null and delivers
     * nothing; the alarm receiver is left to stopBroadcastMonitor.
     */
    public void stopMonitor() {
        if (mListener != null) {
            mListener = null;
        }
        if (mTelMgr != null) {
            mTelMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (phoneReceiver != null && ContextUtility.getContext() != null) {
            // unregisterReceiver throws if the receiver was never registered, for example when no
            // context existed at start, so the error is logged instead.
            try {
                ContextUtility.getContext().unregisterReceiver(phoneReceiver);
            } catch (Exception e) {
                Log.E(TAG, "unregisterReceiver failed, " + e.getMessage());
            }
        }
    }
}
