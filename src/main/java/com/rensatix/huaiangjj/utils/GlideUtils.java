/*
 * Wraps a single Glide request chain that loads a URL into an ImageView.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 网络图片加载，加载中和失败都显示 placeholder；useCache 为 false 时不走磁盘缓存
 */
public class GlideUtils {

    public void loadImageUrl(Context context, String url, int placeholder, ImageView imageView, boolean useCache) {
        // With useCache false, DiskCacheStrategy.NONE means this request neither reads from nor
        // writes to the disk cache. Glide's memory cache is left untouched here.
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(useCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into(imageView);
    }
}
