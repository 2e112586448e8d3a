package com.alipay.mobile.framework.service.ext.security;

/**
 * Stand-in for the mobile framework's sign-in service (not rebuilt): no implementation is
 * registered, so callers find none and go on without a user.
 */
public interface AuthService {
    UserInfo getUserInfo();

    interface UserInfo {
        String getUserId();
    }
}
