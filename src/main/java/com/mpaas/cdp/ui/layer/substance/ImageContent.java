/*
 * Puts an ad's bitmap into an ImageView and reports the bitmap's own pixel size through the
 * callback. loadImage first looks in the map given to setBitmapCache. A hit is shown at once on
 * the calling thread. A miss is decoded on the ad executor and then shown through a post to the UI
 * thread. A url that yields no bitmap gets no callback at all.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.util.AdLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An image ad: a bitmap from the cache, or decoded on a worker thread from an http url, a file://
 * url or a file path.
 */
class ImageContent implements ILayoutContent {
    /**
     * True for a floating ad: the image is scaled to fit inside the view with its aspect ratio
     * kept. Otherwise it is stretched to fill the view on both axes.
     */
    private final boolean forFloat;
    private Map<String, Bitmap> bitmapCache;

    ImageContent(boolean forFloat) {
        this.forFloat = forFloat;
    }

    @Override
    public View createView(Context context, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(forFloat ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void setBitmapCache(Map<String, Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override
    public void loadImage(int maxWidth, int maxHeight, final View view, final String url,
                          final ILayoutContentLoadCallback callback) {
        // A null cache only means every call decodes. The url string is the key, so a bitmap is
        // found only if it was stored under exactly this string.
        Bitmap cached = bitmapCache == null ? null : bitmapCache.get(url);
        if (cached != null) {
            show(view, cached, callback);
            return;
        }
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                // A failed decode stops here without calling back, so the view stays empty.
                if (bitmap == null) {
                    AdLog.w("ad image not loaded: " + url);
                    return;
                }
                // show changes the view, so it runs on the UI thread and not on the worker.
                AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        show(view, bitmap, callback);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds, so a stalled download fails
            // instead of holding the worker.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // A bad url or a network error is logged and becomes null, the same result as data
            // that decodeStream cannot decode.
            AdLog.e("ad image " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The view must be the ImageView that createView made. The size reported is the bitmap's own:
     * a 750x300 image gives width 750 and height 300, whatever the view's size.
     */
    private static void show(View view, Bitmap bitmap, ILayoutContentLoadCallback callback) {
        ((ImageView) view).setImageBitmap(bitmap);
        AbstractLayer.ContentSize size = new AbstractLayer.ContentSize();
        size.width = bitmap.getWidth();
        size.height = bitmap.getHeight();
        callback.onSuccess(size);
    }
}
