/*
 * While started, a broadcast receiver registered for connectivity changes reads the current state
 * through AppCommonUtility on each broadcast and passes that code to the listener. The receiver
 * field is the only state: startMonitor sets it and stopMonitor clears it, so monitoring can start
 * again after a stop.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;

/**
 * Reports each change of the network state as an AppCommonUtility.TYPE_* code.
 */
public class NetMonitor implements Monitor {
    private static final String TAG = "NetMonitor";

    public interface APNetChangeListener {
        void onNetWorkChanged(int type);
    }

    private final Context context;
    private final APNetChangeListener listener;
    private BroadcastReceiver receiver;

    public NetMonitor(Context context, APNetChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void startMonitor() {
        // A null context or an already registered receiver makes startMonitor do nothing, so
        // repeated calls never register a second receiver.
        if (context == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The state is read with the monitor's own context, and the intent's contents are
                // not used.
                int type = AppCommonUtility.getCurrentState(context);
                Log.I(TAG, "network changed, type = " + type);
                if (listener != null) {
                    listener.onNetWorkChanged(type);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void stopMonitor() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
