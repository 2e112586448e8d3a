/*
 * Keeps the items and one layout id; subclasses bind each item.
 */
package com.mcxtzhang.commonadapter.viewgroup.adapter.single;

import android.content.Context;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;

import java.util.List;

/** Stand-in for the ViewGroup adapter library's one-layout adapter: items, item layout, binding. */
public abstract class SingleAdapter<T> {
    public Context mContext;
    private final List<T> mDatas;
    private final int mLayoutId;

    public SingleAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public abstract void onBindViewHolder(ViewGroup parent, ViewHolder holder, T data, int position);
}
