/*
 * Receives the asynchronous result of one search request from SearchReslutActivity.pullList and
 * writes it back into that activity's shared state: the menu list, the accumulated news rows and
 * the refresh layout. The isRefresh flag fixed at construction decides whether news rows replace
 * or extend the list. On success it also decides whether more pages can be loaded, re-binds every
 * news row and switches between the data view and the empty view. On failure it rolls back the
 * page offset and shows an error view with a retry control.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.util.ArrayList;

/**
 * One instance is created per request, so isRefresh always matches the pullList call that produced
 * this response.
 */
class ResultCallback implements MpaasHttpClientUtils.MpaasHttpCallBack<HomeImageBean> {
    final boolean isRefresh;
    final SearchReslutActivity activity;
    ResultCallback(SearchReslutActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }
    @Override
    public void successCb(HomeImageBean homeImageBean) {
        // The same callback serves both pull-to-refresh and load-more, so both indicators are
        // stopped whichever one started the request.
        activity.mRootView.smartRefresh.finishLoadMore();
        activity.mRootView.smartRefresh.finishRefresh();
        if (homeImageBean.getResult() == null) {
            activity.menusBeans.clear();
            activity.adapter.notifyDataSetChanged();
        } else if (homeImageBean.getMenus() == null) {
            activity.menusBeans.clear();
            activity.adapter.notifyDataSetChanged();
        }
        // Menus are replaced on every response, refresh or load-more alike, so a load-more page
        // without menus empties the menu grid.
        activity.menusBeans.clear();
        if (homeImageBean.getMenus() != null) {
            activity.menusBeans.addAll(homeImageBean.getMenus());
        }
        activity.adapter.notifyDataSetChanged();
        // A null result adds no rows: on refresh that leaves the news list empty, and on load-more
        // it leaves it unchanged.
        if (isRefresh) {
            activity.newsBeans.clear();
            activity.newsBeans.addAll(homeImageBean.getResult() == null ? new ArrayList<>() :
                    homeImageBean.getResult());
        } else activity.newsBeans.addAll(homeImageBean.getResult() == null ? new ArrayList<>() :
                homeImageBean.getResult());

        // Pages are requested 10 rows at a time, so a short page is taken as the last one; for
        // example, 7 rows turn load-more off, while exactly 10 keep it on.
        if (homeImageBean.getResult() == null || homeImageBean.getResult().size() < 10) {
            activity.mRootView.smartRefresh.setEnableRefresh(true);
            activity.mRootView.smartRefresh.setEnableLoadMore(false);
        } else {
            activity.mRootView.smartRefresh.setEnableRefresh(true);
            activity.mRootView.smartRefresh.setEnableLoadMore(true);
        }

        // The adapter is rebuilt over the whole accumulated newsBeans and bound into the
        // container, so all rows are redrawn, not only the new page.
        new VGUtil.Builder().setParent(activity.mRootView.xwxxRl).setAdapter(new ResultAdapter(this, activity, activity.newsBeans,
                R.layout.view_search, homeImageBean)).build().bind();


        // The empty view appears only when both menus and news rows are empty, and its retry
        // control stays hidden because the request did succeed.
        if (activity.menusBeans.size() == 0
                && activity.newsBeans.size() == 0) {
            activity.mRootView.noHaveData.setVisibility(View.VISIBLE);
            activity.mRootView.havaDataLl.setVisibility(View.GONE);
            activity.mRootView.noHaveData.getNo_data_img().setImageResource(R.mipmap.img_kong);
            activity.mRootView.noHaveData.getNo_data_text().setText("对不起，暂无数据");
            activity.mRootView.noHaveData.getRefresh_data().setVisibility(View.GONE);
        } else {
            activity.mRootView.noHaveData.setVisibility(View.GONE);
            activity.mRootView.havaDataLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failCb(HomeImageBean homeImageBean) {
        // A failed load-more steps pageNum back one page of 10, so the next load-more asks for the
        // same offset again; a failed first page stays at 0.
        if (activity.pageNum > 1) {
            activity.pageNum = activity.pageNum - 10;
        }
        activity.mRootView.smartRefresh.finishLoadMore();
        activity.mRootView.smartRefresh.finishRefresh();
        // This response code selects the network-error message; any other failure code gets the
        // generic system-error text, and both show the retry control.
        if ("888888".equals(homeImageBean.getRecode())) {
            activity.mRootView.noHaveData.setVisibility(View.VISIBLE);
            activity.mRootView.havaDataLl.setVisibility(View.GONE);
            activity.mRootView.noHaveData.getNo_data_text().setText("网络异常，试试重新加载");
            activity.mRootView.noHaveData.getRefresh_data().setVisibility(View.VISIBLE);
        } else {
            activity.mRootView.noHaveData.setVisibility(View.VISIBLE);
            activity.mRootView.havaDataLl.setVisibility(View.GONE);
            activity.mRootView.noHaveData.getNo_data_text().setText("对不起，系统出错了");
            activity.mRootView.noHaveData.getRefresh_data().setVisibility(View.VISIBLE);
        }
        // The server's error message is shown as a toast in every failure case, on top of the
        // error view.
        ToastUtils.showShort(homeImageBean.getErrorMsg());
    }
}
