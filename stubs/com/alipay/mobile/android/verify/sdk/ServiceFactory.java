package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face-verify SDK (a camera-and-sign-in service, not rebuilt): starting a
 * verification answers 9001, "started", as the SDK does when it hands over to the verifying app;
 * the app then asks its gateway whether the person passed. Without a certify URL it answers 4000.
 */
public class ServiceFactory {
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    public static ServiceFactory build() {
        return INSTANCE;
    }

    /** The code the gateway needs to start a verification from this device. */
    public String getBizCode(Context context) {
        return "FACE_SDK";
    }

    public void startService(Activity activity, JSONObject request, ICallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", request.getString("url") == null ? "4000" : "9001");
        callback.onResponse(result);
    }
}
