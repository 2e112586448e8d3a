/*
 * Opens the detail page for one tapped news row, using the row bound to it by ResultAdapter, and
 * ignores taps that come within one second of the last accepted one.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;

import java.util.Calendar;

class ResultItemClickListener implements View.OnClickListener {
    final ResultAdapter adapter;
    final HomeImageBean.Result result;
    private long lastClickTime = 0L;

    ResultItemClickListener(ResultAdapter adapter, HomeImageBean.Result result) {
        this.adapter = adapter;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        // ignore repeated clicks within one second
        long now = Calendar.getInstance().getTimeInMillis();
        if (view != null && now - lastClickTime > 1000L) {
            lastClickTime = now;
            // The row's id is turned into a string and passed with the fixed page name and key to
            // the offline H5 route; the boolean argument is false.
            OfflineUtils.goAgreementHs(false, "dynamicNewsDetail", result.getId() + "", "titleID");
        }
    }
}
