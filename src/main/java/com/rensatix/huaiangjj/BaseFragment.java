package com.rensatix.huaiangjj;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatix.huaiangjj.view.LoadingDialog;

/**
 * Base of the four tab fragments: binds the layout of getContentView, keeps the host activity in
 * mContext and offers the loading dialog and navigation helpers of BaseActivity. The members are
 * public because the click listeners of package fragment use them.
 */
public abstract class BaseFragment<T extends ViewDataBinding> extends Fragment {

    public T mRootView;

    public Context mContext;

    private LoadingDialog mLoadingView;

    protected abstract int getContentView();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = DataBindingUtil.inflate(inflater, getContentView(), container, false);
        mLoadingView = new LoadingDialog(mContext);
        initView();
        return mRootView.getRoot();
    }

    public void showLoadingBaseDialog() {
        mLoadingView.showLoadingDialog();
    }

    public void dismissLoadingBaseDialog() {
        if (mLoadingView != null)
            mLoadingView.dismissLoadingDialog();
    }

    public void goActivityBundle(Context cxt, Class<?> clz, Bundle data) {
        Intent intent = new Intent(cxt, clz);
        intent.putExtras(data);
        startActivity(intent);
    }

    public void goActivityNoBundle(Context cxt, Class<?> clz) {
        startActivity(new Intent(cxt, clz));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingBaseDialog();
    }
}
