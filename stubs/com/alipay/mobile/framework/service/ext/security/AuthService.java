package com.alipay.mobile.framework.service.ext.security;

/**
 * Stand-in for the mobile framework's sign-in service (not rebuilt): none is registered unless
 * the app registers one.
 */
public interface AuthService {
    UserInfo getUserInfo();

    interface UserInfo {
        String getUserId();
    }
}
