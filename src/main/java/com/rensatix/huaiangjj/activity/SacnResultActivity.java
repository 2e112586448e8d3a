/*
 * Shows the scan result text that arrives in the starting intent under this class's simple name,
 * below a title bar whose back arrow closes the screen through the throttled BackClickListener.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.view.View;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.databinding.ActivitySanResultBinding;

public class SacnResultActivity extends BaseActivity<ActivitySanResultBinding> {
    private String sanResult = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_san_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Sets up the title bar: hides the two side icons, keeps home invisible but still taking
        // space, makes the background transparent and shows the title text.
        mRootView.title.setNormalTitle(0).setnormalSmVis(View.GONE).setnormalXxVis(View.GONE).setnormalHomeVis(View.INVISIBLE).setBg(R.color.color_00000000).getnormalTitleText().setVisibility(View.VISIBLE);
        mRootView.title.setnormalBackVis(View.VISIBLE);
        mRootView.title.getnormalTitleText().setText("扫描结果");
        mRootView.title.getNormalBack().setOnClickListener(new BackClickListener(this));
        // If the intent lacks this extra, getStringExtra returns null and replaces the empty
        // default.
        sanResult = getIntent().getStringExtra(SacnResultActivity.class.getSimpleName());
        mRootView.resultTv.setText(sanResult);
    }
}
