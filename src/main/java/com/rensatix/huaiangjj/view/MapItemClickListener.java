package com.rensatix.huaiangjj.view;

import android.view.View;

import com.rensatix.huaiangjj.dao.MapListBean;
import com.rensatix.huaiangjj.utils.MapUtils;

/**
 * Closes the chooser, then starts the map app whose display name matches.
 */
class MapItemClickListener implements View.OnClickListener {
    final MapListBean data;
    final MapSelectAdapter adapter;

    MapItemClickListener(MapSelectAdapter adapter, MapListBean data) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        if (adapter.dialog.dialog != null) {
            adapter.dialog.dialog.dismiss();
        }
        // Only Baidu gets the coordinates converted from GCJ-02 to BD-09 first. Tencent and Gaode
        // get them unchanged. An unmatched name, or coordinates Baidu's conversion cannot parse,
        // just close the dialog.
        if ("百度".equals(data.getMapName())) {
            double[] gcj;
            try {
                gcj = MapUtils.gcj02_To_Bd09(adapter.latitude, adapter.longitude);
            } catch (IllegalArgumentException e) {
                return;
            }
            MapUtils.goToBMap(gcj[0] + "", gcj[1] + "");
        } else if ("腾讯".equals(data.getMapName())) {
            MapUtils.openTencent(adapter.latitude, adapter.longitude);
        } else if ("高德".equals(data.getMapName())) {
            MapUtils.goToGdMap(adapter.latitude, adapter.longitude);
        }
    }
}
