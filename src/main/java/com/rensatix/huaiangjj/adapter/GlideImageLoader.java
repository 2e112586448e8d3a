/*
 * Adapts Glide to the banner library's ImageLoader, so each banner slide's path, in any form Glide
 * accepts, is loaded into its ImageView.
 */
package com.rensatix.huaiangjj.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * @desc 类说明: Glide进行指定的图片加载
 *
 */

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide:用来加载指定的图片
        Glide.with(context).load(path).into(imageView);
    }
}
