package com.mpaas.cdp.impl;

import android.app.Activity;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;

public class AdHelper {

    /**
     * An ad can be shown in an activity that is still alive: not finishing, not destroyed.
     */
    public static boolean checkMainActivity(Activity activity, SpaceInfo spaceInfo) {
        return activity != null && spaceInfo != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Nothing in the tree reads the last ad shown in an activity, so it is not kept. */
    public static void recordLastPopupAdInMainActivity(Activity activity, View view) {
    }

    /** Nothing in the tree reads the last floating ad of an activity, so it is not kept. */
    public static void recordLastFloatViewInMainActivity(Activity activity, View view) {
    }
}
