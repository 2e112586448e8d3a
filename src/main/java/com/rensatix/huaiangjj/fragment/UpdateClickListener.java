/*
 * Starts a version check from the update row: a debounced click requests WRITE_EXTERNAL_STORAGE,
 * and the callback calls the fragment's goVersionAct only once that permission is granted.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

class UpdateClickListener implements View.OnClickListener {
    final MyFragment fragment;

    UpdateClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!MyFragment.passSingleClick(v)) {
            return;
        }
        XXPermissions.with(fragment)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new UpdatePermissionCallback(UpdateClickListener.this));
    }
}
