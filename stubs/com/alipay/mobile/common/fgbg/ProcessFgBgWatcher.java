package com.alipay.mobile.common.fgbg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the mobile framework's foreground/background watcher. MicroApplicationContext
 * reports the moves from its activity lifecycle callbacks (first activity started, last stopped).
 */
public class ProcessFgBgWatcher {
    private static final ProcessFgBgWatcher INSTANCE = new ProcessFgBgWatcher();
    private final List<FgBgCallback> callbacks = new CopyOnWriteArrayList<>();

    public static ProcessFgBgWatcher getInstance() {
        return INSTANCE;
    }

    public void registerCallback(FgBgCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(FgBgCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyMove(boolean toForeground, String activityName) {
        for (FgBgCallback callback : callbacks) {
            if (toForeground) {
                callback.onMoveToForeground(activityName);
            } else {
                callback.onMoveToBackground(activityName);
            }
        }
    }

    public interface FgBgCallback {
        void onMoveToForeground(String activityName);

        void onMoveToBackground(String activityName);
    }
}
