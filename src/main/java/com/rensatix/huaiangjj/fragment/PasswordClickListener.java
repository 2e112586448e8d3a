/*
 * Routes the password-management row: after the shared click filter, a user with no authorization
 * token goes to LoginActivity, and a logged-in user opens the loginPwdModify H5 page through
 * OfflineUtils.
 */
package com.rensatix.huaiangjj.fragment;

import android.text.TextUtils;
import android.view.View;

import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;

class PasswordClickListener implements View.OnClickListener {
    final MyFragment fragment;

    PasswordClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!MyFragment.passSingleClick(v)) {
            return;
        }
        // An empty or null token counts as logged out.
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            fragment.goActivityNoBundle(fragment.mContext, LoginActivity.class);
        } else {
            OfflineUtils.goToH5("loginPwdModify");
        }
    }
}
