/*
 * Handles the feedback row: a debounced click sends a user without an authorization token to
 * LoginActivity, and for a logged-in user the click only records its timestamp on the view.
 */
package com.rensatix.huaiangjj.fragment;

import android.text.TextUtils;
import android.view.View;

import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;

class FeedbackClickListener implements View.OnClickListener {
    final MyFragment fragment;

    FeedbackClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {//意见反馈，未开发
        if (!MyFragment.passSingleClick(v)) {
            return;
        }
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            fragment.goActivityNoBundle(fragment.mContext, LoginActivity.class);
        }
    }
}
