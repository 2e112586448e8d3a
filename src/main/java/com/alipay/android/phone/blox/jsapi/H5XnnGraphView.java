/*
 * An H5 embed view that gives the page a FrameLayout of the requested width and height. The frame
 * is registered in a static map under the embed's "id" parameter so other code can find it through
 * getViewById. On destroy, the entry is removed only if it still maps to this instance's frame.
 * The remaining lifecycle and message callbacks only log, and both the restore view and the
 * snapshot are null.
 */
package com.alipay.android.phone.blox.jsapi;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.util.HashMap;
import java.util.Map;

public class H5XnnGraphView extends H5BaseEmbedView {
    private static final String TAG = "H5XnnGraphView";
    /**
     * Shared by every instance and created on first getView. A frame whose instance had no id is
     * never stored here.
     */
    private static Map<String, FrameLayout> VIEW_CONTAINER = null;
    /**
     * Set in getView from the "id" parameter; it stays null when that parameter is absent, and
     * then the frame is not registered.
     */
    private String mViewId = null;
    private FrameLayout mFrame = null;


    /**
     * Returns null before any getView has run, for a null id, or for an id with no entry.
     */
    static FrameLayout getViewById(String id) {
        if (VIEW_CONTAINER == null || id == null) {
            return null;
        }
        return VIEW_CONTAINER.get(id);
    }

    @Override
    public View getView(int width, int height, String name, String type, Map<String, String> params) {
        BloxLog.LogD(TAG, "getView width = " + width + " height = " + height + " viewId = " + name + " mType = " + type);
        if (params != null) {
            // Overwritten only when params is non-null; a missing "id" key makes it null.
            mViewId = params.get("id");
        }

        FrameLayout mvFrame = new FrameLayout(mContext.get());
        FrameLayout.LayoutParams mvCover = new FrameLayout.LayoutParams(width, height);
        mvFrame.setLayoutParams(mvCover);
        if (VIEW_CONTAINER == null) {
            // Initial capacity 1; the map grows as more ids are added.
            VIEW_CONTAINER = new HashMap<String, FrameLayout>(1);
        }
        if (mViewId != null) {
            // A later view with the same id replaces the earlier frame here, which is why destroy
            // checks which frame is stored before removing it.
            VIEW_CONTAINER.put(mViewId, mvFrame);
        }
        // Kept so onEmbedViewDestory can compare it with the frame stored under mViewId.
        mFrame = mvFrame;
        return mvFrame;
    }

    @Override
    public void onEmbedViewAttachedToWebView(int width, int height, String name, String type, Map<String, String> params) {
        BloxLog.LogD(TAG, "onEmbedViewAttachedToWebView called");
    }

    @Override
    public void onEmbedViewDetachedFromWebView(int width, int height, String name, String type, Map<String, String> params) {
        BloxLog.LogD(TAG, "onEmbedViewDetachedFromWebView called");
    }

    @Override
    public void onEmbedViewDestory(int width, int height, String name, String type, Map<String, String> params) {
        // Removes the entry under this instance's id, if it still holds this instance's frame, so
        // the frame is no longer reachable through getViewById.
        if (VIEW_CONTAINER != null && mViewId != null && VIEW_CONTAINER.get(mViewId) == mFrame) {
            VIEW_CONTAINER.remove(mViewId);
        }
    }

    @Override
    public void onEmbedViewParamChanged(int width, int height, String name, String type, Map<String, String> params, String[] paramK, String[] paramV) {
        BloxLog.LogD(TAG, "onEmbedViewParamChanged called");
    }

    @Override
    public void onEmbedViewVisibilityChanged(int width, int height, String name, String type, Map<String, String> params, int visibility) {
        BloxLog.LogD(TAG, "onEmbedViewVisibilityChanged called");
    }

    @Override
    public void onWebViewResume() {
        BloxLog.LogD(TAG, "onWebViewResume called");
    }

    @Override
    public void onWebViewPause() {
        BloxLog.LogD(TAG, "onWebViewPause called");
    }

    @Override
    public void onWebViewDestory() {
        BloxLog.LogD(TAG, "onWebViewDestory called");
    }

    /**
     * received h5 event. action=xxx
     */
    @Override
    public void onReceivedMessage(String action, JSONObject params, H5BridgeContext callback) {
        BloxLog.LogD(TAG, "onReceivedMessage:" + action);
    }

    /**
     * received ap render event. data={}
     */
    @Override
    public void onReceivedRender(JSONObject data, H5BridgeContext callback) {
        BloxLog.LogD(TAG, "onReceivedRender called data = " + data);
    }

    @Override
    public View getSpecialRestoreView(int width, int height, String viewId, String type, Map<String, String> params) {
        BloxLog.LogD(TAG, "getSpecialRestoreView called");
        // No restore view is offered, so null is returned.
        return null;
    }

    @Override
    public Bitmap getSnapshot(int width, int height, String viewId, String type, Map<String, String> params) {
        BloxLog.LogD(TAG, "getSnapshot called");
        // No snapshot is produced, so null is returned.
        return null;
    }

    @Override
    public void triggerPreSnapshot() {
        BloxLog.LogD(TAG, "triggerPreSnapshot called");
    }
}
