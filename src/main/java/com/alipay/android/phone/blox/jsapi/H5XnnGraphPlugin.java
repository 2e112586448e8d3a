/*
 * Exposes xNNGraph JSAPI actions to H5 pages and keeps a per-plugin table of XnnGraph objects
 * keyed by integer ids. xNNGraphInit builds a graph from the "graph" string and "options" object,
 * stores it under the next id, and returns that id as a string with error 0. xNNGraphSetOptions
 * finds a graph by id and, depending on "type", forwards to setParam, setCallBack or setView.
 * xNNGraphUninit removes a graph and calls unInit on it. onRelease calls unInit on every graph
 * still in the table. Ids start at 0, grow by one per successful init and are not reused.
 */
package com.alipay.android.phone.blox.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;

import java.util.HashMap;
import java.util.Map;

public class H5XnnGraphPlugin extends H5XnnGraphSimplePlugin {
    private static final String TAG = "H5XnnGraphPlugin";

    /**
     * Entries are added only by handleInit and removed by handleUninit or onRelease.
     */
    private Map<Integer, XnnGraph> mGraphList = new HashMap<Integer, XnnGraph>();
    /**
     * The id the next init will hand out: the first init returns "0" and the second returns "1".
     * Uninit does not lower it, so a removed id is never given to a new graph.
     */
    private Integer mGraphId = 0;

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        BloxLog.LogI(TAG, "onPrepare");
        // Registering these actions lets handleEvent receive them.
        filter.addAction(H5XnnGraphConst.XNN_GRAPH_ACTION_INIT);
        filter.addAction(H5XnnGraphConst.XNN_GRAPH_ACTION_SET_OPTIONS);
        filter.addAction(H5XnnGraphConst.XNN_GRAPH_ACTION_UNINIT);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // Returns false without sending any reply, since there is no context to reply through.
        if (event == null || context == null) {
            BloxLog.LogE(TAG, "handleEvent event or context is null");
            return false;
        }

        BloxLog.LogI(TAG, "handleEvent action: " + event.getAction() + ", params: " + event.getParam());

        if (H5XnnGraphConst.XNN_GRAPH_ACTION_INIT.equals(event.getAction())) {
            return handleInit(event, context);
        } else if (H5XnnGraphConst.XNN_GRAPH_ACTION_SET_OPTIONS.equals(event.getAction())) {
            return handleSetOptions(event, context);
        } else if (H5XnnGraphConst.XNN_GRAPH_ACTION_UNINIT.equals(event.getAction())) {
            return handleUninit(event, context);
        } else {
            // Any other action is answered with INVALID_PARAM.
            return context.sendError(event, H5Event.Error.INVALID_PARAM);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Graphs the page never uninit'd still get unInit here before the table is cleared.
        for (XnnGraph xnnGraph : mGraphList.values()) {
            if (xnnGraph != null) {
                xnnGraph.unInit();
            }
        }
        mGraphList.clear();
        BloxLog.LogI(TAG, "onRelease");
    }

    private boolean handleInit(H5Event event, H5BridgeContext context) {
        // Only "graph" is required; a missing "options" key is passed on as null by getJSONObject.
        if (event.getParam().containsKey(H5XnnGraphConst.XNN_GRAPH_PARAM_GRAPH)) {
            String graph = event.getParam().getString(H5XnnGraphConst.XNN_GRAPH_PARAM_GRAPH);
            JSONObject options = event.getParam().getJSONObject(H5XnnGraphConst.XNN_GRAPH_PARAM_OPTIONS);
            mGraphList.put(mGraphId, new XnnGraph(graph, options));
            JSONObject result = new JSONObject();
            // The id goes into the reply before the counter moves on, so the reply names the key
            // the graph was just stored under.
            result.put(H5XnnGraphConst.XNN_GRAPH_PARAM_ID, mGraphId.toString());
            mGraphId += 1;
            result.put(H5XnnGraphConst.XNN_GRAPH_PARAM_ERROR, 0);
            return context.sendBridgeResult(result);
        } else {
            return context.sendError(event, H5Event.Error.INVALID_PARAM);
        }
    }

    private boolean handleSetOptions(H5Event event, H5BridgeContext context) {
        // The id comes in as a string. "abc" throws in Integer.valueOf and returns UNKNOWN_ERROR
        // through the catch, while "7" with no stored graph returns INVALID_PARAM.
        String p_id = event.getParam().getString(H5XnnGraphConst.XNN_GRAPH_PARAM_ID);
        if (p_id != null) {
            try {
                XnnGraph xnnGraph = mGraphList.get(Integer.valueOf(p_id));
                if (xnnGraph != null) {
                    String type = event.getParam().getString(H5XnnGraphConst.XNN_GRAPH_PARAM_TYPE);
                    String node = event.getParam().getString(H5XnnGraphConst.XNN_GRAPH_PARAM_NODE);
                    JSONObject options = event.getParam().getJSONObject(H5XnnGraphConst.XNN_GRAPH_PARAM_OPTIONS);
                    // The "callback" branch ignores options and wraps this call's bridge context
                    // in XnnGraph.XnnGraphCallBack.
                    if (H5XnnGraphConst.XNN_GRAPH_OPTIONS_PARAM.equals(type)) {
                        xnnGraph.setParam(node, options);
                    } else if (H5XnnGraphConst.XNN_GRAPH_OPTIONS_CALL_BACK.equals(type)) {
                        xnnGraph.setCallBack(node, new XnnGraph.XnnGraphCallBack(context));
                    } else if (H5XnnGraphConst.XNN_GRAPH_OPTIONS_VIEW.equals(type)) {
                        xnnGraph.setView(node, options);
                    } else {
                        return context.sendError(event, H5Event.Error.INVALID_PARAM);
                    }
                    // Success is sent only after the setter returns; an exception from a setter
                    // goes to the catch instead.
                    context.sendSuccess();
                    return true;
                } else {
                    return context.sendError(event, H5Event.Error.INVALID_PARAM);
                }
            } catch (Exception e) {
                BloxLog.LogE(TAG, "handleSetOptions error", e);
                return context.sendError(event, H5Event.Error.UNKNOWN_ERROR);
            }
        }
        // Reached when the id is absent or null.
        return context.sendError(event, H5Event.Error.INVALID_PARAM);
    }

    private boolean handleUninit(H5Event event, H5BridgeContext context) {
        // containsKey passes for a key whose value is null. Integer.valueOf(null) then throws, and
        // the reply is UNKNOWN_ERROR, not INVALID_PARAM.
        if (event.getParam().containsKey(H5XnnGraphConst.XNN_GRAPH_PARAM_ID)) {
            String p_id = event.getParam().getString(H5XnnGraphConst.XNN_GRAPH_PARAM_ID);
            try {
                // The graph is removed before unInit, so its id stops resolving even if unInit
                // throws.
                XnnGraph xnnGraph = mGraphList.remove(Integer.valueOf(p_id));
                if (xnnGraph != null) {
                    xnnGraph.unInit();
                    context.sendSuccess();
                    return true;
                } else {
                    return context.sendError(event, H5Event.Error.INVALID_PARAM);
                }
            } catch (Exception e) {
                BloxLog.LogE(TAG, "handleUninit error", e);
                return context.sendError(event, H5Event.Error.UNKNOWN_ERROR);
            }
        } else {
            return context.sendError(event, H5Event.Error.INVALID_PARAM);
        }
    }
}
