package com.alipay.multimedia.ismis.rpcsync;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the gateway RPC that signs speech sessions (a service that can't be had). It signs
 * locally: the signature is "expiry.mac", an HMAC-SHA256 over biz, uid and expiry with KEY, which
 * the speech server stand-in checks. A blank biz is refused.
 */
public class RpcSyncProcessor {
    public static final String KEY = "ismis-local-signing-key";
    static final int TIMEOUT_SECONDS = 300;

    public RpcSyncProcessor(Application context) {
    }

    public SignatureInfo getSignature(String bizName, String subBiz, String uid) throws Exception {
        if (bizName == null || bizName.isEmpty() || subBiz == null || subBiz.isEmpty()) {
            throw new IllegalArgumentException("biz not signed: " + bizName + "/" + subBiz);
        }
        long expiry = System.currentTimeMillis() / 1000 + TIMEOUT_SECONDS;
        SignatureInfo info = new SignatureInfo();
        info.signature = expiry + "." + sign(KEY, bizName, uid, expiry);
        info.timeout = TIMEOUT_SECONDS;
        return info;
    }

    public static String sign(String key, String bizName, String uid, long expiry) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((bizName + "|" + uid + "|" + expiry).getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }
}
