/*
 * Abstract Rx observer that routes results to three hooks. Each value goes to onSuccess. Each
 * error is converted by ExceptionEngine and passed to onFail. The Disposable goes to addDisposable
 * at subscription, so subclasses can dispose it later.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        addDisposable(d);
    }

    //下面是根据自己的业务进行的一些业务处理 可以根据自己的实际情况进行改写
    @Override
    public void onNext(T o) {
        onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = ExceptionEngine.handleException(e);
        // handleException builds an ApiException on every branch, so onFail runs for every error.
        if (ex instanceof ApiException) {
            onFail(ex);
        }
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onSuccess(T o);

    protected abstract void onFail(ApiException e);

    protected abstract void addDisposable(Disposable d);

}
