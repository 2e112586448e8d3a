/*
 * Receives the task-list response. It stops the refresh spinner, replaces the fragment's shared
 * task list, switches between the rows and the empty view, and rebinds the rows with a fresh
 * TaskListAdapter.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.TqInfoListBean;

class TqInfoCallBack implements MpaasHttpClientUtils.MpaasHttpCallBack<TqInfoListBean> {
    final TqFragment fragment;

    TqInfoCallBack(TqFragment TqFragment) {
        this.fragment = TqFragment;
    }

    @Override
    public void successCb(TqInfoListBean result) {
        fragment.mRootView.smartRefresh.finishRefresh(2000);
        fragment.list.clear();
        // Replaces rather than appends, so a refresh does not stack new rows on old ones.
        fragment.list.addAll(result.getData().getPlat().getApproval().getTaskList());

        if (fragment.list.size() == 0) {
            fragment.mRootView.xwxxRl.setVisibility(View.GONE);
            fragment.mRootView.noData.setVisibility(View.VISIBLE);
        } else {
            fragment.mRootView.xwxxRl.setVisibility(View.VISIBLE);
            fragment.mRootView.noData.setVisibility(View.GONE);
        }

        // Rebinds even when the list is empty; the container is hidden in that case.
        new VGUtil.Builder<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean>()
                .setParent(fragment.mRootView.xwxxRl)
                .setAdapter(new TaskListAdapter(this, fragment.mContext, fragment.list, R.layout.view_xwxx))
                .build().bind();
    }

    @Override
    public void failCb(TqInfoListBean msg) {
        fragment.mRootView.smartRefresh.finishRefresh(2000);
        // On failure the list is hidden and the empty view shown, but the shared list keeps its
        // old contents.
        fragment.mRootView.xwxxRl.setVisibility(View.GONE);
        fragment.mRootView.noData.setVisibility(View.VISIBLE);
    }
}
