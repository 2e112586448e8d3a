/*
 * Stands in for an H5 page waiting on a bridge call: only sendBridgeResult is kept, so a test can
 * read what a handler answered.
 */
package com.rensatix.huaiangjj;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;

/** A waiting H5 page's reply channel that keeps the last reply. */
public class RecordingBridge implements H5BridgeContext {
    /**
     * Null until a result is sent; each later result replaces it.
     */
    public JSONObject reply;

    @Override
    public boolean sendBridgeResult(JSONObject result) {
        reply = result;
        return true;
    }

    @Override
    public boolean sendError(H5Event event, H5Event.Error error) {
        // Errors are not recorded, and false reports that none was sent.
        return false;
    }

    @Override
    public void sendToWeb(String action, JSONObject param, H5CallBack callback) {
    }

    @Override
    public Activity getActivity() {
        // No activity backs this bridge, so handlers that need one get null.
        return null;
    }
}
