/*
 * Fills each task row in the withdrawal list with start time, process name, drawn amount and a
 * status label. The amount is looked up by field name in the task's business info. The label comes
 * from the task state, and for in-progress tasks it is refined by the last workflow record and the
 * logged-in user's customer id. Each row also gets a click listener that opens that task's detail
 * page.
 */
package com.rensatix.huaiangjj.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.TqInfoListBean;

import java.util.List;

class TaskListAdapter extends SingleAdapter<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean> {
    final TqInfoCallBack callBack;

    TaskListAdapter(TqInfoCallBack TqInfoCallBack, Context context, List list, int resId) {
        super(context, list, resId);
        this.callBack = TqInfoCallBack;
    }

    @Override
    public void onBindViewHolder(ViewGroup viewGroup, ViewHolder viewHolder, TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean item, int position) {

        viewHolder.itemView.setOnClickListener(new TaskItemClickListener(this, item));
        viewHolder.setText(R.id.time_tv, item.getStartTime());
        viewHolder.setText(R.id.type_tv, item.getProcessDefinName());

        // Takes the value of the first entry whose field name is drawAmt; the break means later
        // entries with the same name are ignored.
        List<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean.BusinessInfoBeanX> businessInfoBeanXES = item.getBusinessInfo();
        String money = "";
        for (int i = 0; i < businessInfoBeanXES.size(); i++) {
            if ("drawAmt".equals(businessInfoBeanXES.get(i).getFieldName())) {
                money = businessInfoBeanXES.get(i).getValue();
                break;
            }
        }
        // No drawAmt entry, or an empty value, shows --- instead.
        if (!TextUtils.isEmpty(money)) {
            viewHolder.setText(R.id.money_tv, money);
        } else {
            viewHolder.setText(R.id.money_tv, "---");
        }

        // taskState: 1-已办结 2-办理中 3-已撤销
        switch (item.getTaskState()) {
            case "1":
                viewHolder.setText(R.id.submit_tv, "已办结");
                break;
            case "2":
                if (item.getWf603BeanList().size() != 0) {
                    // Only the last workflow record counts: if its assignee is the current
                    // customer, its state picks the label; any other assignee, or an empty record
                    // list, shows in-progress.
                    if (item.getWf603BeanList().get(item.getWf603BeanList().size() - 1).getAssignee().equals(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCustId())) {
                        if ("2".equals(item.getWf603BeanList().get(item.getWf603BeanList().size() - 1).getState())) {
                            viewHolder.setText(R.id.submit_tv, "撤回");
                            // The colour string is ARGB, so the alpha 90 gives red at about 56%
                            // opacity (144 of 255).
                            viewHolder.setTextColor(R.id.submit_tv, Color.parseColor("#90ff0000"));
                        } else if ("3".equals(item.getWf603BeanList().get(item.getWf603BeanList().size() - 1).getState())) {
                            viewHolder.setText(R.id.submit_tv, "驳回");
                            viewHolder.setTextColor(R.id.submit_tv, Color.parseColor("#90ff0000"));
                        } else {
                            viewHolder.setText(R.id.submit_tv, "办理中");
                        }
                    } else {
                        viewHolder.setText(R.id.submit_tv, "办理中");
                    }
                } else {
                    viewHolder.setText(R.id.submit_tv, "办理中");
                }
                break;
            case "3":
                viewHolder.setText(R.id.submit_tv, "已撤销");
                break;
        }
    }

}
