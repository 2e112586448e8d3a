/*
 * Runs the last registration step: it checks a six-character transaction password, gates
 * submission behind a face check, and then submits the account. Registration data comes in on the
 * intent and feeds both the face check and the final request. The face flow has two stages.
 * pullFaceParams reports parameters and the listener is stored, then onResume starts
 * authenticationFace with them. faceSuccess then calls pullSetSubmit, which opens the success
 * screen or shows the server's error.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.buscontal.RegisterControl;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.dao.RegisterSubBean;
import com.rensatix.huaiangjj.databinding.ActivityJyPassBinding;
import com.rensatix.huaiangjj.utils.FaceUtils;
import com.rensatix.huaiangjj.utils.KeyBoardUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.util.Calendar;

public class RegisterJyPassActivity extends BaseActivity<ActivityJyPassBinding> {
    RegisterFirstBean registerFirstBean;
    // Set on the face service's 9001 answer: onResume then asks the gateway for the check's result
    private boolean waitForResult = false;
    private String authCertNo;
    private String authName;
    private String authBizNo;
    private FaceUtils.FaceListener faceListener;

    @Override
    protected int getContentView() {
        return R.layout.activity_jy_pass;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extra is keyed by the bean's simple class name, so the sending screen must use the
        // same key.
        registerFirstBean = (RegisterFirstBean) getIntent().getSerializableExtra(RegisterFirstBean.class.getSimpleName());
        mRootView.titleBar.setBg(R.color.white).setNormalTitle(0)
                .setnormalHomeVis(View.INVISIBLE).getnormalTitleText().setText("注册");
        mRootView.titleBar.getNormalBack().setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        mRootView.passwordLogin.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Both fields lose focus and the keyboard hides before any validation toast
                // appears.
                KeyBoardUtils.closeKeybord(mRootView.setJyPassword);
                KeyBoardUtils.closeKeybord(mRootView.sureJyPassword);
                if(TextUtils.isEmpty(mRootView.setJyPassword.getText().toString().trim())){
                    ToastUtils.showShort("请输入6位数字密码");
                    return;
                }
                // Only the trimmed length is checked here, not whether the characters are digits;
                // " 12345 " trims to 5 and is rejected.
                if(mRootView.setJyPassword.getText().toString().trim().length()!=6){
                    ToastUtils.showShort("请输入6位数字密码");
                    return;
                }
                // Both values are trimmed before comparing, so "123456 " and "123456" count as a
                // match.
                if(!mRootView.setJyPassword.getText().toString().trim().equals(
                        mRootView.sureJyPassword.getText().toString().trim())){
                    ToastUtils.showShort("两次密码输入不一致");
                    return;
                }
                FaceUtils faceUtils=new FaceUtils();
                // The ID number and business name come from the earlier registration step; the
                // third argument is passed empty.
                faceUtils.pullFaceParams(RegisterJyPassActivity.this,registerFirstBean.getZjhm(),
                        registerFirstBean.getData().getBusiness().getName(),"",new FaceUtils.FaceListener() {
                    @Override
                    public void authenticationCallBack(String authSeq, String businessSeq, String certNo) {
                        authCertNo = authSeq;
                        authName = businessSeq;
                        authBizNo = certNo;
                        // The anonymous listener keeps itself so the later authenticationFace call
                        // reports to this same instance's faceSuccess and faceFail.
                        faceListener = this;
                        waitForResult = true;
                    }

                    @Override
                    public void faceSuccess(String idCardUrl, String faceUrl) {
                        pullSetSubmit();
                    }

                    @Override
                    public void faceFail() {
                        ToastUtils.showShort("刷脸认证失败");
                    }
                });
            }
        });

        mRootView.cleanSet.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mRootView.setJyPassword.setText("");
            }
        });
        mRootView.cleanSure.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mRootView.sureJyPassword.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitForResult) {
            // The flag is cleared before the call so a later resume, for example after the face
            // screen closes, does not start the check again.
            waitForResult = false;
            new FaceUtils().authenticationFace(this, authCertNo, authName, authBizNo, faceListener);
        }
    }

    final void pullSetSubmit(){
        // The loading dialog stays up until one of the two callbacks dismisses it.
        showLoadingBaseDialog();
        // The bean is built from the ID number, name, mobile and login password of the earlier
        // step, plus the trimmed transaction password.
        RegisterSubBean registerSubBean=new RegisterSubBean(registerFirstBean.getZjhm(),
                registerFirstBean.getData().getBusiness().getName(),
                registerFirstBean.getData().getBusiness().getMobile(),
                registerFirstBean.getPassword(),
                mRootView.setJyPassword.getText().toString().trim());
        RegisterControl registerControl=new RegisterControl();
        registerControl.registerSubmit(registerSubBean, registerFirstBean.getRegisteredWay(), new RegisterControl.RegisterSubmitCb() {
            @Override
            public void registerSuccess(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                goActivityNoBundle(RegisterJyPassActivity.this,RegisterSuccessActivity.class);
                // Finishing here keeps Back on the success screen from returning to this form.
                RegisterJyPassActivity.this.finish();
            }

            @Override
            public void registerFail(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                // This parameter hides the activity field of the same name, so the message comes
                // from the server's reply bean.
                ToastUtils.showShort(registerFirstBean.getErrorMsg());
            }
        });
    }

    // Drops a click that comes within one second of the last accepted click on the same view
    private abstract static class SingleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // The timestamp is kept in the view's tag under the key that SingleClickAspect
            // exposes, so each view has its own timer.
            Object tag = v.getTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG());
            // With no tag yet the last time counts as 0, so a first click goes through. If the
            // last accepted click was at 10,000 ms, a click at 10,800 gives 800 and is dropped;
            // 11,000 gives exactly 1000 and is also dropped; 11,001 is accepted.
            long lastClickTime = tag != null ? ((Long) tag).longValue() : 0L;
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - lastClickTime > 1000L) {
                v.setTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG(),
                        Long.valueOf(now));
                onSingleClick(v);
            }
        }

        protected abstract void onSingleClick(View v);
    }

}
