/*
 * Holds one RecyclerView row and offers chained setters that find a child view by id and fill it
 * with text, an image or a click listener. Child lookups are cached per holder in a SparseArray,
 * so findViewById runs once per id while the holder is reused. Images are loaded through Glide
 * with the holder's Context.
 */
package com.rensatix.huaiangjj.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

public class MultiLayoutViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private Context mContext;
    public View mItemView;

    public MultiLayoutViewHolder(Context mContext, View mItemView) {
        super(mItemView);
        this.mContext = mContext;
        this.mViews = new SparseArray<View>();
        this.mItemView = mItemView;
    }

    /**
     * Unchecked cast: the caller must ask for the type the view really has, or a
     * ClassCastException arises where the result is assigned.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            mViews.append(viewId, view);
        }
        return (T) view;
    }

    public MultiLayoutViewHolder setViewText(int viewId, String text) {
        TextView textView = getView(viewId);
        // Null or empty text sets an empty string, clearing any text left from an earlier bind.
        textView.setText((text != null && !TextUtils.isEmpty(text)) ? text : "");
        return this;
    }

    public MultiLayoutViewHolder setImageDrawable(int viewId, int drawableRes) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(drawableRes).into(imageView);
        return this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, String url) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(url).into(imageView);
        return this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, byte[] bytes) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(bytes).into(imageView);
        return this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, File file) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(file).into(imageView);
        return this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, String url, int placeholder) {
        ImageView imageView = getView(viewId);
        // The placeholder resource is shown while loading and also if the load fails.
        Glide.with(mContext).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        return this;
    }

    public MultiLayoutViewHolder setOnClickListener(int viewId, View.OnClickListener clickListener) {
        View view = getView(viewId);
        view.setOnClickListener(clickListener);
        return this;
    }
}
