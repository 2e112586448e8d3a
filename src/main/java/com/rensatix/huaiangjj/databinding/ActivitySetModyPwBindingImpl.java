/*
 * Builds the set-password binding from an inflated root. A static table maps each view id to a
 * slot, the base mapBindings pass fills an array from the view tree, and the private constructor
 * casts each slot into the matching field.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivitySetModyPwBindingImpl extends ActivitySetModyPwBinding {

    /**
     * Slot numbers run from 1 to 7 and must stay below the array size of 8 passed to mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.sure_password, 2);
        sViewsWithIds.put(R.id.clean_new_pwd, 3);
        sViewsWithIds.put(R.id.re_sure_password, 4);
        sViewsWithIds.put(R.id.sure_new_pwd, 5);
        sViewsWithIds.put(R.id.sure_bt, 6);
        sViewsWithIds.put(R.id.back_bt, 7);
    }

    public ActivitySetModyPwBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ActivitySetModyPwBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of zero registers no observable variables. Each cast must match the
        // view type declared in the layout: for example, slot 7 (back_bt) must be a Button, or
        // inflation fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]);
        setRootTag(root);
    }
}
