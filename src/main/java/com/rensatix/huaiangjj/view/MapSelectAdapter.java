/*
 * Binds each map entry to a grid cell, showing its icon resource and name. Each bind attaches a
 * new MapItemClickListener that reads this adapter's latitude, longitude and owning dialog, so
 * those fields are package-visible and fixed when the adapter is built.
 */
package com.rensatix.huaiangjj.view;

import android.content.Context;
import android.widget.ImageView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.MapListBean;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.util.List;

class MapSelectAdapter extends MultiLayoutRecyclerAdapter<MapListBean> {

    final String latitude;
    final String longitude;
    final AUCustomMapSelectDialog dialog;

    MapSelectAdapter(AUCustomMapSelectDialog dialog, int itemLayoutId, Context context, List<MapListBean> adatas, String latitude, String longitude) {
        super(itemLayoutId, context, adatas);
        this.latitude = latitude;
        this.longitude = longitude;
        this.dialog = dialog;
    }

    @Override
    public void onBindBodyView(MultiLayoutViewHolder holder, MapListBean data, int position) {
        ImageView iv_icon = (ImageView) holder.getView(R.id.image);
        iv_icon.setImageResource(data.getMapRes());

        holder.setViewText(R.id.text_title, data.getMapName());
        // Only the image gets a listener, so taps on the title text do nothing. Rebinding a
        // recycled cell replaces its listener, so the cell always opens the entry it now shows.
        holder.getView(R.id.image).setOnClickListener(new MapItemClickListener(this, data));
    }
}
