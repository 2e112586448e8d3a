/*
 * Binds fragment_home by mapping twelve view ids to slots 1 to 12. It fills a thirteen-element
 * array through mapBindings and casts the slots into the base constructor's alphabetical parameter
 * order.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class FragmentHomeBindingImpl extends FragmentHomeBinding {

    /**
     * Slot numbers follow the order the views are listed here, not the field order, and this table
     * never assigns slot 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.header_ll, 2);
        sViewsWithIds.put(R.id.header_title, 3);
        sViewsWithIds.put(R.id.money_tv, 4);
        sViewsWithIds.put(R.id.eye_iv, 5);
        sViewsWithIds.put(R.id.account_tv, 6);
        sViewsWithIds.put(R.id.menu_rl, 7);
        sViewsWithIds.put(R.id.wxts_rt, 8);
        sViewsWithIds.put(R.id.rdzx_ll, 9);
        sViewsWithIds.put(R.id.zxdt_rl, 10);
        sViewsWithIds.put(R.id.spzl_ll, 11);
        sViewsWithIds.put(R.id.spzl_rl, 12);
    }

    public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    /**
     * The slots are reordered here: accountTv, the first parameter, takes slot 6 (account_tv), and
     * titleBar, the tenth, takes slot 1. A local field count of zero means nothing is observed. A
     * layout view whose type differs from its cast makes inflation fail with ClassCastException.
     */
    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.GridView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]
            , (com.rensatix.huaiangjj.view.RollTextView) bindings[8]
            , (android.widget.LinearLayout) bindings[10]);
        setRootTag(root);
    }
}
