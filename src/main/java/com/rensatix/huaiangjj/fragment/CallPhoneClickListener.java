/*
 * Handles taps on the call-phone row: after the shared one-second click filter, it requests
 * CALL_PHONE through XXPermissions, and the callback reaches the fragment through this listener to
 * start the call.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

class CallPhoneClickListener implements View.OnClickListener {
    final MyFragment fragment;

    CallPhoneClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!MyFragment.passSingleClick(v)) {
            return;
        }
        XXPermissions.with(fragment)
                .permission(Permission.CALL_PHONE)
                .request(new CallPhonePermissionCallback(CallPhoneClickListener.this));
    }
}
