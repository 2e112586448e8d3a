package com.alipay.mobile.h5container.api;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the H5 container's hook for activity results: a plugin puts a listener before it
 * starts a screen for result, and the page's screen hands each result to the listeners.
 */
public class H5ActivityResultManager {
    private static final H5ActivityResultManager INSTANCE = new H5ActivityResultManager();
    private final List<OnH5ActivityResult> listeners = new CopyOnWriteArrayList<>();

    public static H5ActivityResultManager getInstance() {
        return INSTANCE;
    }

    public void put(OnH5ActivityResult listener) {
        listeners.add(listener);
    }

    public void remove(OnH5ActivityResult listener) {
        listeners.remove(listener);
    }

    /** Called by the page's screen with each result it gets. */
    public void sendResult(int requestCode, int resultCode, Intent intent) {
        for (OnH5ActivityResult listener : listeners) {
            listener.onGetResult(requestCode, resultCode, intent);
        }
    }
}
