/*
 * Builds the register binding. The static table gives eight ids slots 1 to 8, mapBindings fills a
 * 9-slot array, and the private constructor casts the slots into ActivityRegisterBinding; slot 0
 * is unused.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.id_card_img, 2);
        sViewsWithIds.put(R.id.id_card_num, 3);
        sViewsWithIds.put(R.id.id_card_op, 4);
        sViewsWithIds.put(R.id.register_bt, 5);
        sViewsWithIds.put(R.id.aggree_xy, 6);
        sViewsWithIds.put(R.id.show_msg, 7);
        sViewsWithIds.put(R.id.register_tv, 8);
    }

    public ActivityRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order. So aggree_xy, at slot 6, is passed
        // first and title_bar, at slot 1, last; for the same reason register_tv at 8 comes before
        // show_msg at 7.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]);
        // Tags the root once every view is stored.
        setRootTag(root);
    }
}
