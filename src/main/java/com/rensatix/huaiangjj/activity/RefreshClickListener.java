/*
 * Handles the retry control on the empty or error view by starting the pull-to-refresh layout's
 * automatic refresh, accepting at most one click per second.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import java.util.Calendar;

class RefreshClickListener implements View.OnClickListener {
    final SearchReslutActivity activity;
    private long lastClickTime = 0L;

    RefreshClickListener(SearchReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // ignore repeated clicks within one second
        long now = Calendar.getInstance().getTimeInMillis();
        if (view != null && now - lastClickTime > 1000L) {
            lastClickTime = now;
            // The refresh listener set in SearchReslutActivity answers this with pullList(...,
            // true), so the reload starts again from offset 0.
            activity.mRootView.smartRefresh.autoRefresh();
        }
    }
}
