/*
 * Binds the jy pass layout. A static id-to-slot table drives mapBindings, which fills an array of
 * seven slots, and the private constructor casts slots 1 to 6 into the superclass constructor;
 * slot 0 is never read.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityJyPassBindingImpl extends ActivityJyPassBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.set_jy_password, 2);
        sViewsWithIds.put(R.id.clean_set, 3);
        sViewsWithIds.put(R.id.sure_jy_password, 4);
        sViewsWithIds.put(R.id.clean_sure, 5);
        sViewsWithIds.put(R.id.password_login, 6);
    }

    public ActivityJyPassBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the highest slot, 6, plus one. Adding a view needs a new table entry and a
        // larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ActivityJyPassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order, which here matches the ids sorted by name, not
        // the slot order. A cast to the wrong class throws ClassCastException at inflation.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]);
        setRootTag(root);
    }
}
