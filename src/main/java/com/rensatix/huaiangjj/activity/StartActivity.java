/*
 * Shows a start screen for one second, then opens WelcomeActivity on the first launch or
 * MainActivity afterwards, and finishes itself. A SharedPreferences boolean keyed by
 * WelcomeActivity's simple name records that the welcome screen has been shown, and it is set to
 * true before either screen opens.
 */
package com.rensatix.huaiangjj.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.databinding.ActivityStartBinding;
import com.rensatix.huaiangjj.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity<ActivityStartBinding> {

    private Disposable mDisposable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timer when the screen is destroyed before the second has passed, so
        // onNext never starts an activity from a destroyed one.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is stored so that both onNext and onDestroy can dispose
                        // it.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        // A missing flag reads as false here, so the first launch sets it and
                        // shows the welcome screen. Every later launch goes straight to
                        // MainActivity.
                        if (!SpUtils.getSpBoolean(WelcomeActivity.class.getSimpleName())) {
                            SpUtils.putSpBoolean(WelcomeActivity.class.getSimpleName(),true);
                            Intent intent = new Intent(StartActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            SpUtils.putSpBoolean(WelcomeActivity.class.getSimpleName(),true);
                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }

                    // Errors are ignored, so no navigation happens if the timer fails.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
