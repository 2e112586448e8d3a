package com.rensatix.huaiangjj.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * An OkHttp interceptor; requests in the chain pass through intercept.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {



        return null;
    }
}
