package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the banner library's image loader (not served): shows one banner image. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
