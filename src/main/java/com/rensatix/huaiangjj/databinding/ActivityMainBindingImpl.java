/*
 * Builds the main binding. A static table gives the thirteen view ids slots 1 to 13, mapBindings
 * fills a 14-slot array from the inflated root, and the private constructor casts each slot into
 * ActivityMainBinding. Slot 0 is not read.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    /**
     * Slots line up with the base constructor's parameter order. For example, home_rb2_iv at slot
     * 6 becomes the sixth view argument, homeRb2Iv.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fragment, 1);
        sViewsWithIds.put(R.id.home_rb1, 2);
        sViewsWithIds.put(R.id.home_rb1_iv, 3);
        sViewsWithIds.put(R.id.home_rb1_text, 4);
        sViewsWithIds.put(R.id.home_rb2, 5);
        sViewsWithIds.put(R.id.home_rb2_iv, 6);
        sViewsWithIds.put(R.id.home_rb2_text, 7);
        sViewsWithIds.put(R.id.home_rb4, 8);
        sViewsWithIds.put(R.id.home_rb4_iv, 9);
        sViewsWithIds.put(R.id.home_rb4_text, 10);
        sViewsWithIds.put(R.id.home_rb5, 11);
        sViewsWithIds.put(R.id.home_rb5_iv, 12);
        sViewsWithIds.put(R.id.home_rb5_text, 13);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the top slot, 13, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in ascending order because table order and parameter order agree here.
        // When adding a view, keep both orders aligned or reorder these casts to match.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[13]);
        setRootTag(root);
    }
}
