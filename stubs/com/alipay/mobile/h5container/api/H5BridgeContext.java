package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for the H5 container's reply channel of one JSAPI call. */
public interface H5BridgeContext {
    /** Answers the call. */
    boolean sendBridgeResult(JSONObject result);

    /** Answers the call with {"success": true}. */
    default boolean sendSuccess() {
        JSONObject result = new JSONObject();
        result.put("success", true);
        return sendBridgeResult(result);
    }

    /** Answers the call with {"error": code}. */
    boolean sendError(H5Event event, H5Event.Error error);

    /** Sends an event to the page, outside any call. */
    void sendToWeb(String action, JSONObject param, H5CallBack callback);

    /** The activity that shows the page. */
    Activity getActivity();
}
