/*
 * Builds the search result binding. Six ids take slots 1 to 6, mapBindings fills a 7-slot array,
 * and the private constructor casts each slot into ActivitySearchResultBinding; slot 0 is unused.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivitySearchResultBindingImpl extends ActivitySearchResultBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.smart_refresh, 2);
        sViewsWithIds.put(R.id.hava_data_ll, 3);
        sViewsWithIds.put(R.id.search_gn, 4);
        sViewsWithIds.put(R.id.xwxx_rl, 5);
        sViewsWithIds.put(R.id.no_have_data, 6);
    }

    public ActivitySearchResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ActivitySearchResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the superclass parameters: hava_data_ll at slot 3 comes
        // first and xwxx_rl at slot 5 last. A view whose class differs from its cast, such as a
        // view at slot 2 that is not a SmartRefreshLayout, throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (com.rensatix.huaiangjj.view.NoDataView) bindings[6]
            , (android.support.v7.widget.RecyclerView) bindings[4]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[2]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]
            , (android.widget.LinearLayout) bindings[5]);
        setRootTag(root);
    }
}
