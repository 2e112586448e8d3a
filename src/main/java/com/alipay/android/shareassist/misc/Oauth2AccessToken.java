package com.alipay.android.shareassist.misc;

import java.io.Serializable;

/**
 * A Weibo access token with the id of the user it was granted by, handed between screens as an
 * extra.
 */
public class Oauth2AccessToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String mToken;
    private final String mUserId;

    public Oauth2AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
