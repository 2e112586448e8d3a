package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5ActivityResultManager;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.nebula.view.H5TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the H5 container's page screen (the page renderer is not rebuilt): it shows the
 * custom title view with the page's address and is the page the title view talks to. The page
 * keeps one instance of each registered plugin, made on the first event it is registered for; an
 * event goes to each plugin that lists its action (interceptEvent first, handleEvent when that did
 * not take it), and the reply goes back to the caller. The toolbar's back and close events that
 * no plugin takes close the page; activity results go to the H5ActivityResultManager listeners.
 */
public class H5Activity extends Activity implements H5Page {
    static final String APP_ID = "appId";
    static final String URL = "url";
    static final String PARAMS = "params";
    private static final String TAG = "H5Activity";
    private final Map<String, H5Plugin> plugins = new HashMap<>();
    private final Map<String, H5EventFilter> filters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (MPNebula.viewProvider != null) {
            H5TitleView titleView = MPNebula.viewProvider.createTitleView(this);
            titleView.setH5Page(this);
            titleView.setTitle(getAddress());
            root.addView(titleView.getContentView());
        }
        setContentView(root);
    }

    /** The offline app id and the page url from the start bundle, or the url opened. */
    public String getAddress() {
        Bundle params = getIntent().getBundleExtra(PARAMS);
        String url = params != null ? params.getString("url", "") : "";
        return getIntent().hasExtra(URL) ? getIntent().getStringExtra(URL) : getIntent().getStringExtra(APP_ID) + url;
    }

    @Override
    public void sendEvent(String action, JSONObject param) {
        sendToNative(action, param, null);
    }

    /** A JSAPI call of the page's script: the reply goes to the callback (logged without one). */
    public void sendToNative(String action, JSONObject param, H5CallBack callback) {
        H5Event event = new H5Event(action, param);
        H5BridgeContext context = new PageBridgeContext(callback);
        for (Map.Entry<String, List<String>> registered : MPNebula.plugins.entrySet()) {
            H5Plugin plugin = registered.getValue().contains(action) ? plugin(registered.getKey()) : null;
            if (plugin != null && filters.get(registered.getKey()).hasAction(action)
                    && (plugin.interceptEvent(event, context) || plugin.handleEvent(event, context))) {
                return;
            }
        }
        if ("h5ToolbarBack".equals(action) || "h5ToolbarClose".equals(action)) {
            finish();
        }
    }

    private H5Plugin plugin(String pluginClass) {
        if (!plugins.containsKey(pluginClass)) {
            try {
                H5Plugin plugin = (H5Plugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                H5EventFilter filter = new H5EventFilter();
                plugin.onPrepare(filter);
                filters.put(pluginClass, filter);
                plugins.put(pluginClass, plugin);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "plugin " + pluginClass, e);
            }
        }
        return plugins.get(pluginClass);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        for (H5Plugin plugin : plugins.values()) {
            plugin.onRelease();
        }
        super.onDestroy();
    }

    /** The reply channel of one call: the page's callback, or the log for native events. */
    private class PageBridgeContext implements H5BridgeContext {
        private final H5CallBack callback;

        PageBridgeContext(H5CallBack callback) {
            this.callback = callback;
        }

        @Override
        public boolean sendBridgeResult(JSONObject result) {
            Log.i(TAG, "result " + result);
            if (callback != null) {
                callback.onCallBack(result);
            }
            return true;
        }

        @Override
        public boolean sendError(H5Event event, H5Event.Error error) {
            JSONObject result = new JSONObject();
            result.put("error", error.getCode());
            return sendBridgeResult(result);
        }

        @Override
        public void sendToWeb(String action, JSONObject param, H5CallBack callback) {
            Log.i(TAG, "to page " + action + " " + param);
        }

        @Override
        public Activity getActivity() {
            return H5Activity.this;
        }
    }
}
