/*
 * Makes a transformer for compose(): subscription and upstream work move to the IO pool, and every
 * operator and observer after the compose call runs on the Android main thread.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求在 IO 线程，结果回到主线程
 */
public class RxTransformer {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // If the source already has a subscribeOn, that earlier one decides the upstream
                // thread; observeOn here still moves delivery to the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
