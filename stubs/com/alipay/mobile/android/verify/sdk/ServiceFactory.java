package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face-verify SDK (a camera-and-sign-in service, not rebuilt): starting a
 * verification answers the result status of the system property {@value #RESULT_PROPERTY}, by
 * default 9001, "started", as the SDK does when it hands over to the verifying app (the app asks its
 * gateway whether the person passed when it is back); 9000 is "passed", any other a failure.
 * Without a certify URL it answers 4000.
 */
public class ServiceFactory {
    public static final String RESULT_PROPERTY = "faceverify.result";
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
        result.put("resultStatus", request.getString("url") == null ? "4000" : System.getProperty(RESULT_PROPERTY, "9001"));
        callback.onResponse(result);
    }
}
