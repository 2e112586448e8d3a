/*
 * Handles taps on the login-prompt row by opening the login screen, with no extras, through the
 * fragment held by the adapter.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

class LoginPromptClickListener implements View.OnClickListener {
    final LoginPromptAdapter adapter;

    LoginPromptClickListener(LoginPromptAdapter LoginPromptAdapter) {
        this.adapter = LoginPromptAdapter;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // Returns early for taps the click guard rejects.
        if (!SingleClickAspect.isSingleClick(v)) return;
        adapter.fragment.goActivityNoBundle(adapter.mContext, LoginActivity.class);
    }
}
