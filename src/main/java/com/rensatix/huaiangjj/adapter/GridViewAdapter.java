/*
 * Binds a list of RecommendMenu items to grid cells, using one of two layouts chosen at
 * construction. Each cell shows the item's name and an icon, taken either from a bundled resource
 * or from a remote path loaded through GlideUtils. Cells are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.rensatix.huaiangjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GlideUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private List<RecommendMenu> menuBeans = new ArrayList<>();
    private Context mContext;
    /**
     * Layout resource ID that selects the cell layout; getView handles only R.layout.view_menu and
     * R.layout.view_small_menu.
     */
    private int type;

    public GridViewAdapter(List<RecommendMenu> menuBeans, Context mContext, int type) {
        // Keeps the caller's list itself, not a copy, so any later change to it needs
        // notifyDataSetChanged to refresh the grid.
        this.menuBeans = menuBeans;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public int getCount() {
        return menuBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return menuBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            if (type == R.layout.view_menu) {
                view = View.inflate(mContext, R.layout.view_menu, null);
            }else if (type == R.layout.view_small_menu){
                view = View.inflate(mContext, R.layout.view_small_menu, null);
            }
            // The lookups run once per new cell; a recycled cell reuses the saved holder, so both
            // layouts must contain text_title, image and remd_icon.
            viewHolder = new GridViewAdapter.ViewHolder();
            viewHolder.textView = view.findViewById(R.id.text_title);
            viewHolder.imageView = view.findViewById(R.id.image);
            viewHolder.remd_icon = view.findViewById(R.id.remd_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GridViewAdapter.ViewHolder) view.getTag();
        }

        viewHolder.textView.setText(menuBeans.get(i).getMenuName());
        // A null or empty icon path falls back to the resource named by getMenuImgRes; otherwise
        // the URL is OfflineUtils.H5UrlImg followed by the path, with icon_zwt passed as the
        // default image.
        if (TextUtils.isEmpty(menuBeans.get(i).getMenuIcon())) {
            viewHolder.imageView.setImageResource(TimeUtils.imgNameByResId(mContext, menuBeans.get(i).getMenuImgRes()));
        } else {
            new GlideUtils().loadImageUrl(mContext, OfflineUtils.H5UrlImg + menuBeans.get(i).getMenuIcon(), R.mipmap.icon_zwt, viewHolder.imageView, true);
        }

        return view;
    }


    class ViewHolder {
        TextView textView;
        ImageView imageView;
        ImageView remd_icon;
    }
}
