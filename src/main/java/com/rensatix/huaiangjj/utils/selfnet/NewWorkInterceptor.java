/*
 * Interceptor that throws ServerException with code 408 and the localized network-error string
 * when NetworkUtils reports no connection, and otherwise passes on an unchanged copy of the
 * request.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Describe: Http请求攔截器
 */
class NewWorkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkhttpUtils adds this before BasicParamsInterceptor.
        if (!NetworkUtils.isConnected())
            throw new ServerException("408", LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().getString(R.string.network_error));
        return chain.proceed(chain.request().newBuilder().build());
    }
}
