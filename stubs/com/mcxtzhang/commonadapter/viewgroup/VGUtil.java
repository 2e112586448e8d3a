package com.mcxtzhang.commonadapter.viewgroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;

/**
 * Stand-in for the ViewGroup adapter library (not served): bind() empties the parent, then
 * inflates the adapter's item layout into it once per item, binds the item and adds the view.
 */
public class VGUtil {
    private final ViewGroup mParent;
    private final SingleAdapter mAdapter;

    private VGUtil(ViewGroup parent, SingleAdapter adapter) {
        mParent = parent;
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public VGUtil bind() {
        mParent.removeAllViews();
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            View itemView = LayoutInflater.from(mParent.getContext()).inflate(mAdapter.getLayoutId(), mParent, false);
            mAdapter.onBindViewHolder(mParent, new ViewHolder(itemView), mAdapter.getDatas().get(i), i);
            mParent.addView(itemView);
        }
        return this;
    }

    public static class Builder<T> {
        private ViewGroup parent;
        private SingleAdapter<T> adapter;

        public Builder<T> setParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder<T> setAdapter(SingleAdapter<T> adapter) {
            this.adapter = adapter;
            return this;
        }

        public VGUtil build() {
            return new VGUtil(parent, adapter);
        }
    }
}
