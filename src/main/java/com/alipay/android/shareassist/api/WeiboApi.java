package com.alipay.android.shareassist.api;

import com.alipay.android.shareassist.misc.Oauth2AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls of the Weibo open API. Each is an HTTP GET on its own thread, and the listener hears the
 * reply body on that thread. The base URL is the system property {@value #BASE_URL_PROPERTY}, by
 * default on this machine.
 */
public class WeiboApi {
    public static final String BASE_URL_PROPERTY = "weibo.api.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18091/2/";

    /**
     * The token of the last friends call. The at-user search is sent with it.
     */
    private Oauth2AccessToken mAccessToken;

    public interface RequestListener {
        void onComplete(String response);

        void onException(Exception exception);
    }

    /**
     * One page of up to count friends of the user, starting at cursor.
     */
    public void friends(long uid, int count, int cursor, Oauth2AccessToken token, RequestListener listener) {
        mAccessToken = token;
        get("friendships/friends.json?uid=" + uid + "&count=" + count + "&cursor=" + cursor, listener);
    }

    /**
     * Up to count users that can be mentioned whose nickname holds q.
     */
    public void atUsers(String q, int count, RequestListener listener) {
        try {
            get("search/suggestions/at_users.json?type=0&count=" + count + "&q=" + URLEncoder.encode(q, "UTF-8"), listener);
        } catch (UnsupportedEncodingException e) {
            listener.onException(e);
        }
    }

    private void get(String path, final RequestListener listener) {
        final String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path
                + (mAccessToken == null ? "" : "&access_token=" + mAccessToken.getToken());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    response = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " " + response);
                    }
                } catch (Exception e) {
                    listener.onException(e);
                    return;
                }
                listener.onComplete(response);
            }
        }, "weibo-api").start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return out.toString("UTF-8");
    }
}
