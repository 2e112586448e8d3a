/*
 * Supplies the rows for the logged-out state: the fragment binds it over a list holding one empty
 * task bean, and a tap on any bound row opens the login screen through the fragment.
 */
package com.rensatix.huaiangjj.fragment;

import android.content.Context;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.rensatix.huaiangjj.dao.TqInfoListBean;

import java.util.List;

class LoginPromptAdapter extends SingleAdapter<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean> {

    final TqFragment fragment;

    LoginPromptAdapter(TqFragment TqFragment, Context context, List list, int resId) {
        super(context, list, resId);
        this.fragment = TqFragment;
    }

    @Override
    public void onBindViewHolder(ViewGroup viewGroup, ViewHolder viewHolder, TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean item, int position) {

        // The item itself is ignored; the row only needs a click target.
        viewHolder.itemView.setOnClickListener(new LoginPromptClickListener(this));
    }

}
