package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * A list adapter that loads more at the end of its list. While hasMore() holds, the loading view
 * stands as the list's footer, and when the last row comes into view onMore() is called, once
 * until getMoreFinish reports the load done.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public abstract class ScrollMoreListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private final ListView mListView;
    private View mFooterView;
    private boolean mLoading = false;

    public ScrollMoreListAdapter(Context context, ListView listView) {
        mListView = listView;
        mFooterView = getLoadingView();
        listView.addFooterView(mFooterView, null, false);
        listView.setOnScrollListener(this);
    }

    /**
     * A load has ended; without more to load the footer goes.
     */
    public void getMoreFinish(boolean success) {
        mLoading = false;
        if (!hasMore() && mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract boolean hasMore();

    protected abstract View getLoadingView();

    protected abstract View getFailView();

    protected abstract void onRetry();

    protected abstract void itemClick(AdapterView<?> parent, View view, int position, long id);

    protected abstract void onMore();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(parent, view, position, id);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row of data is in view.
        if (!mLoading && getCount() > 0 && firstVisibleItem + visibleItemCount >= getCount() && hasMore()) {
            mLoading = true;
            onMore();
        }
    }
}
