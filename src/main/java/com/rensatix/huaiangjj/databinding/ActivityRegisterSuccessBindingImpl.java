/*
 * Builds the register success binding. parent_ll, back_home and go_login take slots 1 to 3, and
 * mapBindings fills a 4-slot array. The private constructor passes slots 2, 3 and 1, matching the
 * superclass order backHome, goLogin, parentLl.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityRegisterSuccessBindingImpl extends ActivityRegisterSuccessBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.parent_ll, 1);
        sViewsWithIds.put(R.id.back_home, 2);
        sViewsWithIds.put(R.id.go_login, 3);
    }

    public ActivityRegisterSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityRegisterSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.LinearLayout) bindings[1]);
        // Tags the root with the binding once the three views are stored.
        setRootTag(root);
    }
}
