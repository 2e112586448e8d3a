package com.mpaas.opensdk.auth;

/**
 * Stand-in for the open-auth sign-in service (not rebuilt): it holds the one sign-in flow.
 */
public class AlipayOpenAuthService {
    private static final AlipayOpenAuthService INSTANCE = new AlipayOpenAuthService();
    private final LoginController loginController = new LoginController();

    public static AlipayOpenAuthService getInstance() {
        return INSTANCE;
    }

    public LoginController getLoginController() {
        return loginController;
    }
}
