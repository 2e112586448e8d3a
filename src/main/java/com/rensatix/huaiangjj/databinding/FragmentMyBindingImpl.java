/*
 * Binds fragment_my in three steps. Twelve ids get slots 1 to 12 in listing order, mapBindings
 * fills a thirteen-element array from the view tree, and the private constructor casts the slots
 * into the base class's alphabetical parameter order before tagging the root.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class FragmentMyBindingImpl extends FragmentMyBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.login_tv, 1);
        sViewsWithIds.put(R.id.setting_ll, 2);
        sViewsWithIds.put(R.id.my_message_set, 3);
        sViewsWithIds.put(R.id.my_money_rsult, 4);
        sViewsWithIds.put(R.id.password_manager, 5);
        sViewsWithIds.put(R.id.yjfk_ll, 6);
        sViewsWithIds.put(R.id.user_info_ll, 7);
        sViewsWithIds.put(R.id.qlhc_ll, 8);
        sViewsWithIds.put(R.id.update_ll, 9);
        sViewsWithIds.put(R.id.version_tv, 10);
        sViewsWithIds.put(R.id.call_phone_ll, 11);
        sViewsWithIds.put(R.id.out_login, 12);
    }

    public FragmentMyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    /**
     * The slots are reordered here: callPhoneLl, the first parameter, takes slot 11
     * (call_phone_ll), loginTv takes slot 1, and outLogin takes slot 12 as a Button. Each cast
     * must match the view's real type, and a local field count of zero means no observable
     * variables are tracked.
     */
    private FragmentMyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]);
        setRootTag(root);
    }
}
