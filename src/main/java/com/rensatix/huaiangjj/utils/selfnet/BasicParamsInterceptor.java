/*
 * OkHttp interceptor that stops calls when there is no network and otherwise adds three common
 * fields to every GET or POST request. For each call it reads the user id, business data and extra
 * map from the CommonBean, builds the common parameter JSON, and passes that JSON through
 * SM2Utils.encryptString as allparams. It merges the extra values into the shared queryParamsMap,
 * which becomes otherparams, and adds applicationid. GET requests get these fields as URL query
 * parameters. POST requests with a body get them appended as form fields. The nested Builder fills
 * the maps before build.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class BasicParamsInterceptor implements Interceptor {
    /**
     * Read on every intercept call, so each request uses the bean's values at that moment.
     */
    private CommonBean commonBean;

    public BasicParamsInterceptor(CommonBean commonBean) {
        this.commonBean = commonBean;
    }

    /**
     * Shared by every call through this interceptor and never cleared, so keys from the Builder or
     * from earlier calls stay and are serialized into otherparams each time.
     */
    public Map<String, String> queryParamsMap = new HashMap<>();
    public HashMap<String, String> headerParamsMap = new HashMap<String, String>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Runs before any parameter is built or encrypted; ExceptionEngine turns this
        // ServerException into an ApiException that keeps code 408 and the localized message.
        if (!NetworkUtils.isConnected()) {
            throw new ServerException("408", LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().getString(R.string.network_error));
        }
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        String userId = commonBean.getUserId();
        JSONObject jsonObject = new MpaasHttpClientUtils<>().getCommonParams(userId);
        String otherParams;
        // Locked because concurrent calls write the same map; the JSON snapshot is taken inside
        // the lock so otherparams matches what this call wrote.
        synchronized (queryParamsMap) {
            queryParamsMap.put("devToken", "");
            queryParamsMap.put("ybmapMessage", commonBean.getBusinessData());

            // 添加剩余的参数值
            for (Map.Entry<String, String> entry : commonBean.getMap().entrySet()) {
                // These puts come after devToken and ybmapMessage, so a CommonBean map entry with
                // either key overrides them, as it does keys added through the Builder.
                queryParamsMap.put(entry.getKey(), entry.getValue());
            }
            otherParams = GsonUtils.mapToJson(queryParamsMap);
        }
        // HashMap, so the order of the three fields in the URL or the form body is not fixed.
        Map<String, String> testMap = new HashMap<>();
        testMap.put("applicationid", MpaasHttpClientUtils.APP_ID);
        // 对于普通参数来说全部加密 对于所有的参数没有对null检测 需要注意
        testMap.put("allparams", SM2Utils.encryptString(GsonUtils.mapToJson(GsonUtils.jsonToMap(jsonObject.toJSONString()))));
        testMap.put("otherparams", otherParams);
        // The rebuilt GET request keeps its method, so canInjectIntoBody returns false for it and
        // the body step is skipped; methods other than GET and POST pass on without the fields.
        if (TextUtils.equals("GET", request.method())) {
            request = injectParamsIntoUrl(request.url().newBuilder(), requestBuilder, testMap);
        }

        if (canInjectIntoBody(request)) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : testMap.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }

            FormBody formBody = formBodyBuilder.build();
            // The existing body is read back as UTF-8 text and kept first; the form fields follow
            // after an & only when that text is non-empty, e.g. "a=1" becomes
            // "a=1&applicationid=…".
            String postBodyString = bodyToString(request.body());
            StringBuffer buffer = new StringBuffer(postBodyString);
            if (buffer.length() > 0) {
                buffer.append("&");
                buffer.append(bodyToString(formBody));
            } else {
                buffer.append(bodyToString(formBody));
            }
            // The combined body is labelled form-urlencoded UTF-8 whatever the original body's
            // media type was.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                    buffer.toString());
            // requestBuilder was copied from the original request, so URL and headers stay and
            // only the body changes.
            requestBuilder.post(body);
            request = requestBuilder.build();
        }

        return chain.proceed(request);
    }

    /**
     * True only for a non-null POST that has a body; a POST without a body is sent without the
     * added fields.
     */
    private boolean canInjectIntoBody(Request request) {
        if (request == null) {
            return false;
        }
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        if (body == null) {
            return false;
        }
        return true;
    }

    /**
     * 处理Get请求，添加公共参数
     */
    private Request injectParamsIntoUrl(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> paramsMap) {

        // addQueryParameter percent-encodes each value and appends it, so an existing parameter
        // with the same name stays as a second copy; intercept always passes three entries, so
        // this branch is the one taken.
        if (paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            for (String key : urlBuilder.build().queryParameterNames()) {
                map.put(key, urlBuilder.build().queryParameter(key));
            }
            requestBuilder.url(urlBuilder.build());
            return requestBuilder.build();
        }
        return null;
    }

    /**
     * Writes the body into an okio Buffer and reads it as UTF-8; a null body yields an empty
     * string.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }


    /**
     * Each Builder creates one interceptor in its constructor, and build returns that same
     * instance every time.
     */
    public static class Builder {
        BasicParamsInterceptor interceptor;

        public Builder(CommonBean commonBean) {
            interceptor = new BasicParamsInterceptor(commonBean);
            return;
        }

        public Builder addHeaderParam(String key, String value) {
            interceptor.headerParamsMap.put(key, value);
            return this;
        }

        public Builder addHeaderParamsMap(Map<String, String> headerParamsMap) {
            interceptor.headerParamsMap.putAll(headerParamsMap);
            return this;
        }

        /**
         * Values added here go into otherparams on every request unless intercept or the
         * CommonBean map writes the same key.
         */
        public Builder addQueryParam(String key, String value) {
            interceptor.queryParamsMap.put(key, value);
            return this;
        }

        public Builder addQueryParamsMap(Map<String, String> queryParamsMap) {
            interceptor.queryParamsMap.putAll(queryParamsMap);
            return this;
        }



        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
