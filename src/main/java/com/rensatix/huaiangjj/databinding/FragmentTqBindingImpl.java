/*
 * Binds fragment_tq by mapping six view ids to slots 1 to 6, filling a seven-element array with
 * mapBindings, and casting the slots into the base constructor's order.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class FragmentTqBindingImpl extends FragmentTqBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.smart_refresh, 2);
        sViewsWithIds.put(R.id.service_recycler, 3);
        sViewsWithIds.put(R.id.tq_jl_ll, 4);
        sViewsWithIds.put(R.id.xwxx_rl, 5);
        sViewsWithIds.put(R.id.no_data, 6);
    }

    public FragmentTqBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    /**
     * The casts reorder slots to match the alphabetical parameters: noData comes first from slot 6
     * (no_data), and titleBar comes fourth from slot 1. A type mismatch in the layout fails with
     * ClassCastException, and the root is then tagged with this binding.
     */
    private FragmentTqBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[2]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]);
        setRootTag(root);
    }
}
