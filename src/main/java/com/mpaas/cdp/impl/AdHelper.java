package com.mpaas.cdp.impl;

import android.app.Activity;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class AdHelper {
    private static final Map<Activity, WeakReference<View>> LAST_POPUP = new WeakHashMap<>();
    private static final Map<Activity, WeakReference<View>> LAST_FLOAT_VIEW = new WeakHashMap<>();

    /**
     * An ad can be shown in an activity that is still alive: not finishing, not destroyed.
     */
    public static boolean checkMainActivity(Activity activity, SpaceInfo spaceInfo) {
        return activity != null && spaceInfo != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static synchronized void recordLastPopupAdInMainActivity(Activity activity, View view) {
        LAST_POPUP.put(activity, new WeakReference<>(view));
    }

    public static synchronized void recordLastFloatViewInMainActivity(Activity activity, View view) {
        LAST_FLOAT_VIEW.put(activity, new WeakReference<>(view));
    }
}
