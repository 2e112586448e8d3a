package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.Map;

/**
 * The content of an ad view: makes the view, then loads the ad's resource into it.
 */
public interface ILayoutContent {
    View createView(Context context, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo);

    /**
     * Calls back on the UI thread once the resource is in the view; not at all when it fails.
     */
    void loadImage(int maxWidth, int maxHeight, View view, String url, ILayoutContentLoadCallback callback);

    /** Bitmaps already loaded, by url. */
    void setBitmapCache(Map<String, Bitmap> bitmapCache);
}
