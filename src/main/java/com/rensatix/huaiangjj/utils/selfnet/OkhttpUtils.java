/*
 * Builds the OkHttp client for this package, with 60-second connect, read and write timeouts, no
 * retry on connection failure and a disk cache. The constructor creates the cache once. Each
 * getOkhttpUtils call then builds a new client that shares that cache and stores it in
 * okHttpClient. Application interceptors run in the order added: body logging, then the
 * connectivity check, then BasicParamsInterceptor for the given CommonBean.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.utils.LogUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkhttpUtils {
    private static final int DEFAULT_TIMEOUT = 60;       //超时时间
    private static final int DEFAULT_READ_TIMEOUT = 60;    //读取时间
    private static final int DEFAULT_WRITE_TIMEOUT = 60;   //写入时间
    private File cacheDirectory;
    private Cache cache;
    private OkHttpClient okHttpClient;

    public OkhttpUtils() {
        cacheDirectory = new File(LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getApplicationContext().getCacheDir(), "APP_CACHE");
        // Cache limit of 10 × 1024 × 1024 = 10,485,760 bytes, in the APP_CACHE subfolder of the
        // app cache directory.
        cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
    }

    public OkHttpClient getOkhttpUtils(CommonBean commonBean) {
        // Every log line, including full bodies, goes to LogUtils at error level.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.getInstance().e(message);
            }
        });
        //设置拦截器的级别，BODY即输出整个过程
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Because the logger is added first, it sees each request before the other interceptors
        // add the offline check and the common parameters, so the logged request lacks
        // applicationid, allparams and otherparams.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .cache(cache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new NewWorkInterceptor())
                .addInterceptor(new BasicParamsInterceptor.Builder(commonBean)
                        .build())
                .build();
        return okHttpClient;

    }
}
