/*
 * Reads the current user's id from the framework's AuthService, which it finds through the
 * launcher's micro-application context. Any exception is logged and swallowed, so the caller gets
 * an empty string when the service, its user info or the lookup is missing or fails.
 */
package com.alipay.mobile.artvc.alipayUserInfo;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ext.security.AuthService;

public class AlipayUserInfo {

    public static String getUserId() {
        String userId = "";
        try {
            AuthService authService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AuthService.class.getName());
            Log.I("AlipayUserInfo", "service=" + authService + " userInfo=" + (authService != null ? authService.getUserInfo() : null));
            // getUserInfo() is called up to three times per lookup: once for the log line, once
            // for this check and once for the read.
            if (authService != null && authService.getUserInfo() != null) {
                Log.I("AlipayUserInfo", "getUserId()");
                userId = authService.getUserInfo().getUserId();
            }
        } catch (Exception e) {
            Log.E("AlipayUserInfo", "getUserId failed, " + e.getMessage());
            e.printStackTrace();
        }
        return userId;
    }
}
