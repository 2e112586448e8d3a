package com.rensatix.huaiangjj.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.utils.TimeUtils;

import java.util.List;

/**
 * Binds news rows into the result container. homeImageBean is only the latest response, while the list
 * holds all accumulated rows.
 */
class ResultAdapter extends SingleAdapter<HomeImageBean.Result> {
    final ResultCallback callback;
    final HomeImageBean homeImageBean;
    ResultAdapter(ResultCallback callback, Context context, List list, int layoutId, HomeImageBean homeImageBean) {
        super(context, list, layoutId);
        this.callback = callback;
        this.homeImageBean = homeImageBean;
    }

    @Override
    public void onBindViewHolder(ViewGroup parent, ViewHolder holder, HomeImageBean.Result bean, int position) {
        // The divider is hidden only on the row at the last index of all accumulated rows.
        // For example, 20 accumulated rows hide it at position 19.
        if (getDatas().size() - 1 == position) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.title, bean.getTitle());
        holder.setText(R.id.time, TimeUtils.formatTimeMD(bean.getReleaseDate(), "yyyy-MM-dd"));
        holder.setText(R.id.context, bean.getDescription());
        // A new listener is made on each bind, so each row's one-second click guard starts fresh.
        holder.itemView.setOnClickListener(new ResultItemClickListener(this, bean));
    }
}
