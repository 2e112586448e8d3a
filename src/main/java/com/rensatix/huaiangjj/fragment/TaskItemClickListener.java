/*
 * Opens the H5 task-detail page for one task row, passing the task's business sequence and process
 * instance id as named parameters.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.rensatix.huaiangjj.dao.H5Bean;
import com.rensatix.huaiangjj.dao.TqInfoListBean;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.ArrayList;
import java.util.List;

class TaskItemClickListener implements View.OnClickListener {
    final TaskListAdapter adapter;
    final TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean result;

    TaskItemClickListener(TaskListAdapter TaskListAdapter, TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean result) {
        this.adapter = TaskListAdapter;
        this.result = result;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (!SingleClickAspect.isSingleClick(v)) return;
        // Parameters are name/value pairs; both values come from the task bean captured when the
        // row was bound, not from the view.
        List<H5Bean> h5Beans = new ArrayList();
        h5Beans.add(new H5Bean("businessSeq", result.getBusinessSeq()));
        h5Beans.add(new H5Bean("processInstanceId", result.getProcessInstanceId()));
        // Hands the pair list to the offline H5 helper under the page key myTaskQueryDetail.
        OfflineUtils.goH5WithParam(true,"myTaskQueryDetail",h5Beans);
    }
}
