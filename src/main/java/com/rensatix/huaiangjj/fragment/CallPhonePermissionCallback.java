/*
 * Receives the CALL_PHONE request result and reaches the fragment only through the listener that
 * created it.
 */
package com.rensatix.huaiangjj.fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.util.List;

class CallPhonePermissionCallback implements OnPermissionCallback {
    final CallPhoneClickListener listener;

    CallPhonePermissionCallback(CallPhoneClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // Only CALL_PHONE was requested, so a grant opens the call confirmation dialog without
        // checking the all flag.
        listener.fragment.callPhoneMethod();
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            // A permanent denial sends the user to the permission settings screen for the denied
            // permissions instead of showing a toast.
            XXPermissions.startPermissionActivity(listener.fragment, permissions);
        } else {
            ToastUtils.showShort(R.string.permissions);
        }
    }
}
