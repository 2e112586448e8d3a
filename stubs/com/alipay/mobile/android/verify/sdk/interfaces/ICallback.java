package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

/** Stand-in for the face-verify SDK's answer: "resultStatus" 9000 passed, 9001 started, else failed. */
public interface ICallback {
    void onResponse(Map<String, String> result);
}
