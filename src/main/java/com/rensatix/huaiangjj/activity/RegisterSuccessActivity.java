/*
 * Shows the end-of-registration screen with two exits, each throttled per view by
 * passesClickInterval. "Back home" starts MainActivity with a "0" extra keyed by this class's
 * simple name. "Go login" opens LoginActivity. The system back press also opens LoginActivity and
 * then finishes this screen.
 */
package com.rensatix.huaiangjj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSuccessBinding;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class RegisterSuccessActivity extends BaseActivity<ActivityRegisterSuccessBinding> {
    @Override
    protected void initView(Bundle savedInstanceState) {
        ViewGroup.MarginLayoutParams parentParams = (ViewGroup.MarginLayoutParams) mRootView.parentLl.getLayoutParams();
        // The top margin is set to the status bar height so the content starts below the status
        // bar.
        parentParams.topMargin = PhotoUtils.getStatusBarHeight(new WeakReference<>(this));
        // The params are applied again so the changed margin is used in the next layout.
        mRootView.parentLl.setLayoutParams(parentParams);

        mRootView.backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                Intent intent = new Intent(RegisterSuccessActivity.this, MainActivity.class);
                // MainActivity receives the value "0" under this class's simple name.
                intent.putExtra(RegisterSuccessActivity.class.getSimpleName(), "0");
                // This screen is not finished here, unlike the back-press path.
                startActivity(intent);
            }
        });
        mRootView.goLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                goActivityNoBundle(RegisterSuccessActivity.this, LoginActivity.class);
            }
        });
    }

    // Accepts a click only if more than a second has passed since the last accepted click on the same view.
    private static boolean passesClickInterval(View view) {
        if (view == null) {
            return false;
        }
        int timeTag = SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG();
        Object tag = view.getTag(timeTag);
        long lastClickTime = tag != null ? (Long) tag : 0L;
        long now = Calendar.getInstance().getTimeInMillis();
        // A second click 900 ms after an accepted one fails this check and is ignored.
        if (now - lastClickTime > 1000L) {
            view.setTag(timeTag, now);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back press skips the click throttle and always goes to login.
        goActivityNoBundle(RegisterSuccessActivity.this, LoginActivity.class);
        // Finishing removes this screen, so it is not shown again when returning from login.
        finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register_success;
    }
}
