/*
 * Shows a non-cancelable dialog holding a loading layout with one text label. The constructor
 * builds and configures the dialog once, and callers then toggle it with show and dismiss calls
 * that check its current state first, so repeated calls do nothing.
 */
package com.rensatix.huaiangjj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;

/**
 * 加载窗
 */
public class LoadingDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView mTvLoading;
    private View view;

    public LoadingDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.LoadingDialogStyle);
        // Inflated without a parent, then set as the dialog's whole content below.
        view = LayoutInflater.from(context).inflate(R.layout.view_data_loading, null);
        mTvLoading = view.findViewById(R.id.tv_loading);
        mDialog.setContentView(view);
        // With both flags off, neither an outside touch nor the back key closes the dialog, so
        // only dismissLoadingDialog hides it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
    }

    /**
     * 设置对话框上的文字
     */
    public void setLoadingTv(String tvStr) {
        if (mTvLoading != null) {
            mTvLoading.setText(tvStr);
        }
    }

    /**
     * 显示对话框
     */
    public void showLoadingDialog() {

        if (mDialog == null) {
            return;
        }

        // Returning when already visible makes a second call a no-op.
        if (mDialog.isShowing()) {
            return;
        }

        mDialog.show();
    }

    public boolean isShowingLoadingDialog() {
        if (mDialog == null) {
            return false;
        }
        return mDialog.isShowing();
    }

    /**
     * 隐藏对话框
     */
    public void dismissLoadingDialog() {
        if (mDialog == null) {
            return;
        }
        if (!mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();

    }
}
