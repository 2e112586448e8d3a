/*
 * Builds a new Api proxy on every call, each with its own OkHttp client from OkhttpUtils, Gson
 * conversion of bodies and RxJava 2 return types; nothing is cached between calls.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import com.rensatix.huaiangjj.Api;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 网关接口；各接口用 @Url 给出完整地址，公共参数由 OkhttpUtils 的拦截器加入
 */
public class RetrofitUtils {

    public Api getInstance(CommonBean commonBean) {
        return new Retrofit.Builder()
                .baseUrl(OfflineUtils.UpLoadImageUrl + "/")
                .client(new OkhttpUtils().getOkhttpUtils(commonBean))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }
}
