/*
 * Closes the search result screen when the title bar's cancel text is tapped, accepting at most
 * one tap per second so a double tap finishes only once.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import java.util.Calendar;

class ResultCancelClickListener implements View.OnClickListener {
    final SearchReslutActivity activity;
    private long lastClickTime = 0L;

    ResultCancelClickListener(SearchReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // ignore repeated clicks within one second
        long now = Calendar.getInstance().getTimeInMillis();
        if (view != null && now - lastClickTime > 1000L) {
            lastClickTime = now;
            activity.finish();
        }
    }
}
