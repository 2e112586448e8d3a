/*
 * Builds the search list binding. Four ids take slots 1 to 4 and mapBindings fills a 5-slot array
 * from the root. The private constructor casts slots 2, 3, 4 and 1 to match the superclass order
 * deleteIv, historyList, importList, titleBar.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivitySearchListBindingImpl extends ActivitySearchListBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.delete_iv, 2);
        sViewsWithIds.put(R.id.history_list, 3);
        sViewsWithIds.put(R.id.import_list, 4);
    }

    public ActivitySearchListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivitySearchListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (android.support.v7.widget.RecyclerView) bindings[4]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]);
        // Tags the root after the four views are stored, so the binding can be found from it.
        setRootTag(root);
    }
}
