/*
 * Builds the news share binding. title_bar takes slot 1 and new_webview takes slot 2, and
 * mapBindings fills a 3-slot array from the root. The private constructor passes the WebView
 * before the TitleBar because the superclass declares newWebview first.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityNewsShareBindingImpl extends ActivityNewsShareBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.new_webview, 2);
    }

    public ActivityNewsShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityNewsShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[2]
            , (com.rensatix.huaiangjj.view.TitleBar) bindings[1]);
        // Runs after the superclass has stored both views.
        setRootTag(root);
    }
}
