/*
 * Keeps at most one process-wide adapter registered with ProcessFgBgWatcher and forwards
 * foreground and background moves to a caller's FgBgCallback. registerCallback replaces any
 * earlier adapter by unregistering it first, and unregisterCallback removes the current one. Both
 * are synchronized on the class, so the static field and the watcher registration change together.
 */
package com.alipay.mobile.artvc.monitor;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;

class ProcessFgBgWatcherWrapper {
    private static final String TAG = "ProcessFgBgWatcherWrapper";
    /**
     * The adapter currently registered with the watcher, or null; this is the handle
     * unregisterCallback needs.
     */
    private static ProcessFgBgWatcher.FgBgCallback mFgBgCallback = null;

    static synchronized void registerCallback(final FgBgCallback fgBgCallback) {
        if (mFgBgCallback != null) {
            Log.E(TAG, "registerCallback this.mFgBgCallback!=null");
            ProcessFgBgWatcher.getInstance().unregisterCallback(mFgBgCallback);
        }
        // Exceptions from the caller's callback are caught and logged rather than thrown into the
        // watcher. A null callback still registers an adapter that forwards nothing.
        mFgBgCallback = new ProcessFgBgWatcher.FgBgCallback() {
            @Override
            public void onMoveToForeground(String activityName) {
                if (fgBgCallback != null) {
                    try {
                        fgBgCallback.onMoveToForeground(activityName);
                    } catch (Exception e) {
                        Log.E(TAG, "onMoveToForeground " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMoveToBackground(String activityName) {
                if (fgBgCallback != null) {
                    try {
                        fgBgCallback.onMoveToBackground(activityName);
                    } catch (Exception e) {
                        Log.E(TAG, "onMoveToBackground " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        };
        ProcessFgBgWatcher.getInstance().registerCallback(mFgBgCallback);
    }

    static synchronized void unregisterCallback() {
        if (mFgBgCallback != null) {
            ProcessFgBgWatcher.getInstance().unregisterCallback(mFgBgCallback);
            mFgBgCallback = null;
        }
    }

    /**
     * Callers implement this interface instead of the watcher's own callback type, and the adapter
     * bridges the two.
     */
    public interface FgBgCallback {
        void onMoveToForeground(String activityName);

        void onMoveToBackground(String activityName);
    }
}
