package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.nebula.view.H5TitleView;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the H5 container's page screen (the page renderer is not rebuilt): it shows the
 * custom title view with the page's address and is the page the title view talks to. An event
 * goes to each registered plugin that lists its action (interceptEvent first, handleEvent when
 * that did not take it); the toolbar's back and close events that no plugin takes close the page.
 */
public class H5Activity extends Activity implements H5Page {
    static final String APP_ID = "appId";
    static final String URL = "url";
    static final String PARAMS = "params";
    private static final String TAG = "H5Activity";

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
        H5Event event = new H5Event(action, param);
        H5BridgeContext context = new PageBridgeContext();
        for (Map.Entry<String, List<String>> plugin : MPNebula.plugins.entrySet()) {
            if (plugin.getValue().contains(action) && offer(plugin.getKey(), event, context)) {
                return;
            }
        }
        if ("h5ToolbarBack".equals(action) || "h5ToolbarClose".equals(action)) {
            finish();
        }
    }

    private static boolean offer(String pluginClass, H5Event event, H5BridgeContext context) {
        try {
            H5Plugin plugin = (H5Plugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            return filter.hasAction(event.getAction())
                    && (plugin.interceptEvent(event, context) || plugin.handleEvent(event, context));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "plugin " + pluginClass, e);
            return false;
        }
    }

    /** Replies of the page's calls: the page script is not run, so they are logged. */
    private class PageBridgeContext implements H5BridgeContext {
        @Override
        public boolean sendBridgeResult(JSONObject result) {
            Log.i(TAG, "result " + result);
            return true;
        }

        @Override
        public boolean sendError(H5Event event, H5Event.Error error) {
            Log.i(TAG, "error " + error.getCode() + " for " + event.getAction());
            return true;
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
