/*
 * Opens the app's H5 pages inside the mPaaS Nebula container. The static isOnline flag picks the
 * route: online loads a full remote URL with MPNebula.startUrl, offline starts the packaged app
 * MpaasHttpClientUtils.APP_ID_CODE with a relative url in its Bundle. The login-gated entry points
 * first check the stored authorization and open LoginActivity instead when it is empty. Page paths
 * containing building.html go to a separate base path and drop any parameters. updateApp asks
 * Nebula to update one app package by its code.
 */
package com.rensatix.huaiangjj.h5utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.dao.H5Bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineUtils {
    /**
     * Static and not assigned here, so it starts as false and every method takes the offline
     * startApp branch until other code sets it.
     */
    public static boolean isOnline;

    /**
     * Base for ordinary pages; it ends in the hash route #/, so a page path such as mine becomes
     * .../#/mine.
     */
    public static String H5UrlTest = "https://wx.fund-portal.example/hybrid/d00051700/#/";
    public static String CITY_ID = "05170";
    /**
     * Same base without the hash route, used here for paths containing building.html, which are
     * addressed as plain files.
     */
    public static String H5UrlBuildTest = "https://wx.fund-portal.example/hybrid/d00051700/";
    public static String H5UrlImg = "https://wx.fund-portal.example/hybrid/d00051700/img/huaianapp_icon/";
    public static String UpLoadImageUrl = "https://wx.fund-portal.example/miapp";


    // 跳转H5页面-有参数
    public static void goH5WithParam(boolean needLongin, String url, List<H5Bean> paramsList) {
        // When login is required and the authorization string is empty, the top activity opens
        // LoginActivity and the method returns, so this call does not open the page afterwards.
        if (needLongin) {
            //需要判定登录状态
            if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                //未登录（跳转登录页）
                Activity currentActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
                Intent intent = new Intent(currentActivity, LoginActivity.class);
                currentActivity.startActivity(intent);
                return;
            }
        }
        if (isOnline) {
            Bundle bundle = new Bundle();
            // Every branch in this class sets the same three Nebula flags, and both startUrl and
            // startApp receive this bundle.
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);

            StringBuffer buffer = new StringBuffer();
            // building.html pages get the current time as their only query, so each launch
            // requests a distinct URL and paramsList is ignored.
            if (url.contains("building.html")){
                MPNebula.startUrl(H5UrlBuildTest + url + "?"+System.currentTimeMillis(), bundle);
            }else {
                // Joins the pairs as key=value with & only between them, e.g. [(a,1),(b,2)] gives
                // a=1&b=2. An empty list gives an empty string, so the URL ends in a bare ?.
                // paramsList must be non-null on this path.
                for (int i = 0; i < paramsList.size(); i++) {
                    if (i == 0) {
                        buffer.append(paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    } else {
                        buffer.append("&" + paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    }
                }
                // With url user/info and the pairs above, this opens H5UrlTest +
                // user/info?a=1&b=2.
                MPNebula.startUrl(H5UrlTest + url + "?" + buffer.toString(), bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            StringBuffer buffer = new StringBuffer();
            if (url.contains("building.html")){
                // Offline, the path is relative to the packaged app root, so building.html is
                // loaded as /building.html with no query.
                bundle.putString("url", "/" + url);
            }else {
                for (int i = 0; i < paramsList.size(); i++) {
                    if (i == 0) {
                        buffer.append(paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    } else {
                        buffer.append("&" + paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    }
                }
                // Other pages go through the packaged index.html hash route, e.g.
                // /index.html#user/info?a=1&b=2, mirroring the online URL.
                bundle.putString("url", "/index.html#" + url + "?" + buffer);
            }
            // Starts the offline package by app id; the url entry in the bundle picks the page
            // inside it.
            MPNebula.startApp(MpaasHttpClientUtils.APP_ID_CODE, bundle);
        }
    }

    // 跳转H5页面-有参数,不需要判定登录状态
    public static void goH5WithParamNoLogin(boolean needLongin, String url, List<H5Bean> paramsList) {
        // Same routing and query building as goH5WithParam, but with no authorization check before
        // the page opens.
        if (isOnline) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);

            StringBuffer buffer = new StringBuffer();
            if (url.contains("building.html")){
                MPNebula.startUrl(H5UrlBuildTest + url + "?"+System.currentTimeMillis(), bundle);
            }else {
                for (int i = 0; i < paramsList.size(); i++) {
                    if (i == 0) {
                        buffer.append(paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    } else {
                        buffer.append("&" + paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    }
                }
                MPNebula.startUrl(H5UrlTest + url + "?" + buffer.toString(), bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            StringBuffer buffer = new StringBuffer();
            if (url.contains("building.html")){
                bundle.putString("url", "/" + url);
            }else {
                for (int i = 0; i < paramsList.size(); i++) {
                    if (i == 0) {
                        buffer.append(paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    } else {
                        buffer.append("&" + paramsList.get(i).getKeyName() + "=" + paramsList.get(i).getValueName());
                    }
                }
                bundle.putString("url", "/index.html#" + url + "?" + buffer);
            }
            MPNebula.startApp(MpaasHttpClientUtils.APP_ID_CODE, bundle);
        }
    }

    // 跳转H5页面-须登录
    public static void goToH5Login(String pageUrl) {
        //需要判定登录状态
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            //未登录（跳转登录页）
            Activity currentActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
            Intent intent = new Intent(currentActivity, LoginActivity.class);
            currentActivity.startActivity(intent);
        } else {
            if (isOnline) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("es", false);
                bundle.putBoolean("sp", true);
                bundle.putBoolean("sd", false);
                if (pageUrl.contains("building.html")){
                    MPNebula.startUrl(H5UrlBuildTest + pageUrl + "?"+System.currentTimeMillis(), bundle);
                }else {
                    // Without parameters, the timestamp is the whole query, e.g. H5UrlTest +
                    // mine?<current millis>.
                    MPNebula.startUrl(H5UrlTest + pageUrl + "?" + System.currentTimeMillis(), bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("es", false);
                bundle.putBoolean("sp", true);
                bundle.putBoolean("sd", false);
                if (pageUrl.contains("building.html")){
                    bundle.putString("url", "/" + pageUrl);
                }else {
                    // Offline pages carry no query at all, unlike the online branch, which appends
                    // the timestamp.
                    bundle.putString("url", "/index.html#" + pageUrl);
                }
                MPNebula.startApp(MpaasHttpClientUtils.APP_ID_CODE, bundle);
            }
        }
    }

    // 跳转H5页面-无需登录
    public static void goToH5(String pageUrl) {
        // Routing matches goToH5Login, but there is no authorization check.
        if (isOnline) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            if (pageUrl.contains("building.html")){
                MPNebula.startUrl(H5UrlBuildTest + pageUrl + "?"+System.currentTimeMillis(), bundle);
            }else {
                // Logs the URL before opening it. The next line reads the clock again, so the
                // logged and opened timestamps can differ by a few milliseconds.
                Log.d("url===", H5UrlTest + pageUrl + "?" + System.currentTimeMillis());
                MPNebula.startUrl(H5UrlTest + pageUrl + "?" + System.currentTimeMillis(), bundle);
            }

        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            if (pageUrl.contains("building.html")){
                bundle.putString("url", "/" + pageUrl);
            }else {
                bundle.putString("url", "/index.html#" + pageUrl);
            }
            MPNebula.startApp(MpaasHttpClientUtils.APP_ID_CODE, bundle);
        }
    }

    /**
     * Requests an update of the single package appCode through Nebula. The map value is left
     * empty, and the callback only defers to the superclass, so nothing here acts on the result.
     */
    public static void updateApp(String appCode) {
        Map<String, String> appMap = new HashMap<>();
        appMap.put(appCode, "");
        MPNebula.updateApp(appMap, new MpaasNebulaUpdateCallback() {
            @Override
            public void onResult(boolean isUpdatedSuccess, boolean existUpdateApp) {
                super.onResult(isUpdatedSuccess, existUpdateApp);
            }
        }, true);
    }

    // 跳转H5页面-带单个参数
    public static void goAgreementHs(boolean needLongin, String pageUrl, final String valueName, String linkName) {
        // Same login gate as goH5WithParam: with an empty authorization, LoginActivity opens and
        // the page does not.
        if (needLongin) {
            //需要判定登录状态
            if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                //未登录（跳转登录页）
                Activity currentActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
                Intent intent = new Intent(currentActivity, LoginActivity.class);
                currentActivity.startActivity(intent);
                return;
            }
        }
        if (isOnline) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            if (pageUrl.contains("building.html")){
                MPNebula.startUrl(H5UrlBuildTest + pageUrl + "?"+System.currentTimeMillis(), bundle);
            }else {
                // The single pair is written as linkName=valueName. For example, pageUrl
                // agreement, linkName id and valueName 7 give H5UrlTest + agreement?id=7.
                MPNebula.startUrl(H5UrlTest + pageUrl + "?" + linkName + "=" + valueName, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("es", false);
            bundle.putBoolean("sp", true);
            bundle.putBoolean("sd", false);
            if (pageUrl.contains("building.html")){
                bundle.putString("url", "/" + pageUrl);
            }else {
                // Offline equivalent of the online URL, e.g. /index.html#agreement?id=7;
                // building.html above still ignores the pair.
                bundle.putString("url", "/index.html#" + pageUrl + "?" + linkName + "=" + valueName);
            }
            MPNebula.startApp(MpaasHttpClientUtils.APP_ID_CODE, bundle);
        }
    }
}
