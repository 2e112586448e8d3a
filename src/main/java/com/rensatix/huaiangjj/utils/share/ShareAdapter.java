/*
 * Supplies one cell per ShareBean to a list or grid view, showing each bean's title text and image
 * resource. A cell is inflated from the share item layout only when no recycled view is passed in.
 * A ViewHolder kept in the view's tag caches the two child lookups, so a recycled cell is just
 * rebound to its new position.
 */
package com.rensatix.huaiangjj.utils.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  分享dialog适配器
 */
public class ShareAdapter extends BaseAdapter {
    private List<ShareBean> menuBeans = new ArrayList<>();
    private Context mContext;
    private int type;

    /**
     * The given list is held by reference, not copied, and a null list fails on the first
     * getCount.
     */
    public ShareAdapter(List<ShareBean> list, Context context) {
        menuBeans = list;
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_dialog_share, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder that the inflate branch stored in its
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // Both setters run on every call, so a recycled cell never keeps the previous bean's text
        // or image.
        holder.textView.setText(menuBeans.get(position).getTitle());
        holder.imageView.setImageResource(menuBeans.get(position).getImage());
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
