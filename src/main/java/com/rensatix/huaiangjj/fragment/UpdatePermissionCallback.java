/*
 * Handles the storage permission result for an update check and reaches the fragment through the
 * UpdateClickListener that created it.
 */
package com.rensatix.huaiangjj.fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.util.List;

class UpdatePermissionCallback implements OnPermissionCallback {
    final UpdateClickListener listener;

    UpdatePermissionCallback(UpdateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        listener.fragment.goVersionAct();
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // A permanent denial opens the permission settings screen for the denied permissions; an
        // ordinary denial only shows the permission toast, so the user can tap again.
        if (never) {
            XXPermissions.startPermissionActivity(listener.fragment, permissions);
        } else {
            ToastUtils.showShort(R.string.permissions);
        }
    }
}
