/*
 * Binds fragment_dk in three steps: it lists seven view ids with slots 1 to 7, lets mapBindings
 * fill an eight-element array from the view tree, then casts each slot into the field order the
 * base constructor expects.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class FragmentDkBindingImpl extends FragmentDkBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.smart_refresh, 2);
        sViewsWithIds.put(R.id.hava_data_ll, 3);
        sViewsWithIds.put(R.id.xwxx_rl, 4);
        sViewsWithIds.put(R.id.line1, 5);
        sViewsWithIds.put(R.id.service_recycler, 6);
        sViewsWithIds.put(R.id.no_data, 7);
    }

    public FragmentDkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    /**
     * The casts do not follow slot order. Slot 3 (hava_data_ll) goes first because havaDataLl is
     * the first parameter, while slot 1 (title_bar) goes sixth. Each layout view must have its
     * cast's type, and the root is tagged with this binding afterwards.
     */
    private FragmentDkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.support.v7.widget.RecyclerView) bindings[6]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[2]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]
            , (android.widget.LinearLayout) bindings[4]);
        setRootTag(root);
    }
}
