/*
 * Collects the password during registration, checks it and passes it on to the next registration
 * step. initView reads a RegisterFirstBean from the intent, sets up the title bar and wires four
 * click handlers. Each handler first goes through passesClickInterval, which throttles clicks per
 * view using a time stored in the view's tag. The confirm button validates the two fields, writes
 * the trimmed password into the bean and opens RegisterJyPassActivity with the same bean. The two
 * clear buttons empty their own field.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSetPassBinding;
import com.rensatix.huaiangjj.utils.KeyBoardUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.UserUtils;

import java.util.Calendar;

public class RegisterSetPassActivity extends BaseActivity<ActivityRegisterSetPassBinding> {

    RegisterFirstBean registerFirstBean;
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The launching screen must put this extra under the class's simple name, because the
        // confirm handler calls setPassword on this bean.
        registerFirstBean = (RegisterFirstBean) getIntent().getSerializableExtra(RegisterFirstBean.class.getSimpleName());
        mRootView.titleBar.setBg(R.color.white)
                .setNormalTitle(0)
                .setnormalHomeVis(View.INVISIBLE)
                .getnormalTitleText()
                .setText("注册");
        mRootView.titleBar.getNormalBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                finish();
            }
        });
        mRootView.passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                KeyBoardUtils.closeKeybord(mRootView.setPassword);
                KeyBoardUtils.closeKeybord(mRootView.surePassword);
                // The empty check runs before the pattern check, and both give the same message.
                if (TextUtils.isEmpty(mRootView.setPassword.getText().toString().trim())) {
                    ToastUtils.showShort("请输入8到16位数字与字母特殊符号组合密码");
                    return;
                }
                if (!UserUtils.patternPassword(mRootView.setPassword.getText().toString().trim())) {
                    ToastUtils.showShort("请输入8到16位数字与字母特殊符号组合密码");
                    return;
                }
                // Both sides are trimmed, so "abc123!x " and "abc123!x" count as equal.
                if (!mRootView.setPassword.getText().toString().trim().equals(mRootView.surePassword.getText().toString().trim())) {
                    ToastUtils.showShort("两次密码输入不一致");
                    return;
                }
                Bundle bundle = new Bundle();
                // The trimmed text is what gets stored, matching what was validated above.
                registerFirstBean.setPassword(mRootView.setPassword.getText().toString().trim());
                // The bean goes out under the same key this screen reads it from.
                bundle.putSerializable(RegisterFirstBean.class.getSimpleName(), registerFirstBean);
                goActivityBundle(RegisterSetPassActivity.this, RegisterJyPassActivity.class, bundle);
            }
        });
        mRootView.cleanSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                mRootView.setPassword.setText("");
            }
        });
        mRootView.cleanSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passesClickInterval(v)) {
                    return;
                }
                mRootView.surePassword.setText("");
            }
        });
    }

    // Accepts a click only if more than a second has passed since the last accepted click on the same view.
    private static boolean passesClickInterval(View view) {
        if (view == null) {
            return false;
        }
        // The tag key comes from SingleClickAspect, so every view keeps its own last-click time
        // under that one key.
        int timeTag = SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG();
        Object tag = view.getTag(timeTag);
        // With no stored time the value is 0, so the first click on a view always passes.
        long lastClickTime = tag != null ? (Long) tag : 0L;
        long now = Calendar.getInstance().getTimeInMillis();
        // With the last accepted click at 5000 ms, a click at 5800 gives 800 and is rejected. A
        // click at 6001 gives 1001 and is accepted. Rejected clicks don't update the tag, so they
        // never extend the wait.
        if (now - lastClickTime > 1000L) {
            // now is stored as a boxed Long, which matches the cast used when it is read back.
            view.setTag(timeTag, now);
            return true;
        }
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register_set_pass;
    }
}
