/*
 * Only a weak reference to the context from onCreate is kept, so mContext.get() can give null once
 * that context is collected; every other member is abstract and left to subclasses.
 */
package com.alipay.mobile.nebula.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Stand-in for the H5 container's native view embedded in a page. The container calls onCreate
 * with the page's context before it asks for the view.
 */
public abstract class H5BaseEmbedView {
    protected WeakReference<Context> mContext;

    public void onCreate(Context context) {
        mContext = new WeakReference<>(context);
    }

    public abstract View getView(int width, int height, String name, String type, Map<String, String> params);

    public abstract void onEmbedViewAttachedToWebView(int width, int height, String name, String type, Map<String, String> params);

    public abstract void onEmbedViewDetachedFromWebView(int width, int height, String name, String type, Map<String, String> params);

    public abstract void onEmbedViewDestory(int width, int height, String name, String type, Map<String, String> params);

    public abstract void onEmbedViewParamChanged(int width, int height, String name, String type, Map<String, String> params, String[] paramK, String[] paramV);

    public abstract void onEmbedViewVisibilityChanged(int width, int height, String name, String type, Map<String, String> params, int visibility);

    public abstract void onWebViewResume();

    public abstract void onWebViewPause();

    public abstract void onWebViewDestory();

    public abstract void onReceivedMessage(String action, JSONObject params, H5BridgeContext callback);

    public abstract void onReceivedRender(JSONObject data, H5BridgeContext callback);

    public abstract View getSpecialRestoreView(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract Bitmap getSnapshot(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract void triggerPreSnapshot();
}
