/*
 * Runs the screen where a user replaces the initial login password, using the certificate number,
 * name, mobile and SetModyBean passed in the starting Intent. The confirm button checks both
 * password fields, then submits at once when the bean's logintype is "2", or else starts face
 * verification through FaceUtils. In face verification, pullFaceParams stores certNum, userName
 * and bizNo and sets waitForResult, and verificationFace runs the second check when the screen
 * resumes or receives a new Intent. Any face success marks logintype "2" and calls pullView, which
 * posts the new password. After a successful post, goNeedLogin shows a dialog and then returns to
 * LoginActivity.
 */
package com.rensatix.huaiangjj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.SetModyBean;
import com.rensatix.huaiangjj.databinding.ActivitySetModyPwBinding;
import com.rensatix.huaiangjj.utils.FaceUtils;
import com.rensatix.huaiangjj.utils.KeyBoardUtils;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.UserUtils;
import com.rensatix.huaiangjj.utils.request.Ggwjmm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;
import com.rensatix.huaiangjj.view.AUCustomSelectDialog;

public class SetModyPwActivity extends BaseActivity<ActivitySetModyPwBinding> {

    /**
     * Kept in a field because the dialog callbacks in goNeedLogin must dismiss the same instance
     * they belong to.
     */
    private AUCustomSelectDialog selectDialog;
    SetModyBean setModyBean;
    String credNum, name;
    private String mobile;
    /**
     * authCertNum, authName and bizNo are filled only by the authenticationCallBack in
     * pullFaceParams and are read by verificationFace.
     */
    private String authCertNum;
    private String authName;
    private String bizNo;
    String bizCode;

    // 标记启动核身流程后是否需要等待返回结果
    private boolean waitForResult = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog that pullView opened and that no request callback has closed
        // yet.
        dismissLoadingBaseDialog();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_set_mody_pw;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // credNum and name feed both face verification and the request, while mobile is sent only
        // in the request body.
        setModyBean = (SetModyBean) getIntent().getSerializableExtra(LoginActivity.class.getSimpleName());
        credNum = getIntent().getStringExtra("credNum");
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        mRootView.titleBar.setSearchBarVisibility(View.GONE)
                .setNormalTitle(0)
                .setBg(R.color.white)
                .setnormalBackVis(View.GONE)
                .setnormalHomeVis(View.GONE)
                .getnormalTitleText()
                .setText("修改初始登录密码");
        mRootView.backBt.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                // Returns early when isSingleClick reports false, so a rapid repeat tap does not
                // run the handler twice.
                if (!SingleClickAspect.isSingleClick(view)) return;
                // Leaves for the login screen without the success dialog, then clears the stored
                // login state.
                goNeedLogin(false);
                App.cleanLoginState();
            }
        });
        mRootView.cleanNewPwd.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                if (!SingleClickAspect.isSingleClick(view)) return;
                mRootView.surePassword.setText("");
            }
        });
        mRootView.sureNewPwd.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                if (!SingleClickAspect.isSingleClick(view)) return;
                mRootView.reSurePassword.setText("");

            }
        });
        mRootView.sureBt.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                if (!SingleClickAspect.isSingleClick(view)) return;
                KeyBoardUtils.closeKeybord(mRootView.surePassword);
                // The checks run in order (empty, pattern, match), and the first one that fails
                // shows its toast and stops. An empty field and a pattern failure show the same
                // hint.
                if (TextUtils.isEmpty(mRootView.surePassword.getText().toString().trim())) {
                    ToastUtils.showShort("请输入8到16位数字与字母特殊符号组合密码");
                    return;
                }
                if (!UserUtils.patternPassword(mRootView.surePassword.getText().toString().trim())) {
                    ToastUtils.showShort("请输入8到16位数字与字母特殊符号组合密码");
                    return;
                }
                if (!mRootView.surePassword.getText().toString().trim().equals(mRootView.reSurePassword.getText().toString().trim())) {
                    ToastUtils.showShort("两次输入的新密码不一致");
                    return;
                }

                // A logintype of "2" skips face verification. Because every face success sets it
                // to "2", a second confirm on this screen after a failed request posts again
                // without another face check.
                if ("2".equals(setModyBean.getLogintype())) {
                    pullView();
                } else {
                    bizCode = ServiceFactory.build().getBizCode(SetModyPwActivity.this);
                    pullFaceParams(credNum, name, bizCode);
                }
            }
        });
    }

    /**
     * 执行刷脸验证获取传递参数
     *
     * @param certNumber 证件号
     * @param name 姓名
     * @param bizCode 业务编码
     */
    final void pullFaceParams(String certNumber, String name, String bizCode) {
        // FaceUtils reports the outcome through three callbacks. authenticationCallBack only
        // stores data, while faceSuccess and faceFail end the flow.
        FaceUtils faceUtils = new FaceUtils();
        faceUtils.pullFaceParams(this, certNumber, name, bizCode, new FaceUtils.FaceListener() {
            @Override
            public void authenticationCallBack(String certNum, String userName, String bizNo) {
                authCertNum = certNum;
                authName = userName;
                SetModyPwActivity.this.bizNo = bizNo;
                // Setting this flag makes the next onResume run verificationFace once, when the
                // user comes back from the external verification step.
                waitForResult = true;
            }

            @Override
            public void faceSuccess(String certNum, String userName) {
                setModyBean.setLogintype("2");
                pullView();
            }

            @Override
            public void faceFail() {
                App.cleanLoginState();
                ToastUtils.showShort("刷脸失败！");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a data URI whose queryResult parameter is exactly "true" triggers verification.
        // Clearing waitForResult first stops the onResume that follows onNewIntent from verifying
        // a second time.
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String queryResult = data.getQueryParameter("queryResult");

        if ("true".equals(queryResult)) {
            waitForResult = false;
            verificationFace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before verifying, so each authenticationCallBack leads to at most
        // one check through this path.
        if (waitForResult == true) {
            waitForResult = false;
            verificationFace();
        }
    }

    /**
     * 核身，二次验证（核身校验）
     */
    private void verificationFace() {
        // Uses the values saved by authenticationCallBack. If no such callback has run, these
        // fields are still null.
        FaceUtils faceUtils = new FaceUtils();
        faceUtils.authenticationFace(this, authCertNum, authName, bizNo, new FaceUtils.FaceListener() {
            // Left empty here because the authentication data was already saved during
            // pullFaceParams.
            @Override
            public void authenticationCallBack(String authCertNum, String userName, String bizNo) {

            }

            @Override
            public void faceSuccess(String certNum, String userName) {
                setModyBean.setLogintype("2");
                pullView();
            }

            @Override
            public void faceFail() {
                App.cleanLoginState();
                ToastUtils.showShort("刷脸失败");
            }
        });
    }

    /**
     * 提交修改密码请求
     */
    final void pullView() {
        // The loading dialog opened here is closed in both request callbacks, or in onDestroy. The
        // body repeats the intent values and both trimmed password fields, plus fixed channel
        // values sent as written.
        showLoadingBaseDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("credNum", credNum);
        jsonObject.put("name", name);
        jsonObject.put("mobile", mobile);
        jsonObject.put("newPassword", mRootView.surePassword.getText().toString().trim());
        jsonObject.put("confirmPwd", mRootView.reSurePassword.getText().toString().trim());
        jsonObject.put("TranChannel", "06");
        jsonObject.put("TellCode", "9002");
        jsonObject.put("state", "app");
        jsonObject.put("channelCode", "01");
        CommonBean commonBean = new CommonBean("ggwjmm01NewmpaasgatewayPost", credNum, jsonObject.toString());
        new MpaasHttpClientUtils<HttpReslut>().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggwjmm01NewmpaasgatewayPostReq(), new HttpReslut(),
                new MpaasHttpClientUtils.MpaasHttpCallBack<HttpReslut>() {
                    @Override
                    public void successCb(HttpReslut result) {
                        dismissLoadingBaseDialog();
                        // Login state is cleared on success and on failure. Success goes on to the
                        // dialog, while failure shows the returned error message and leaves the
                        // user on this screen to retry.
                        App.cleanLoginState();
                        goNeedLogin(true);
                    }

                    @Override
                    public void failCb(HttpReslut result) {
                        dismissLoadingBaseDialog();
                        App.cleanLoginState();
                        ToastUtils.showShort(result.getErrorMsg());
                    }
                });
    }

    /**
     * With false, it opens LoginActivity at once and finishes. With true, it shows a dialog with
     * an empty cancel text, where confirm dismisses it, opens LoginActivity and finishes, and the
     * other callback only dismisses.
     */
    final void goNeedLogin(boolean FlushNetViewUI) {
        if (FlushNetViewUI == false) {
            goActivityNoBundle(SetModyPwActivity.this, LoginActivity.class);
            finish();
        } else {
            selectDialog = new AUCustomSelectDialog(SetModyPwActivity.this);
            selectDialog.setTitle("提示").setcontentTv("密码修改成功，请重新登录")
                    .setVisUserInfoLl(View.GONE)
                    .setHeaderLine(View.GONE)
                    .setCancleTv("")
                    .setSureTv("确定")
                    .setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
                        @Override
                        public void successCb() {
                            selectDialog.dismissAuListDialog();
                            goActivityNoBundle(SetModyPwActivity.this, LoginActivity.class);
                            finish();
                        }

                        @Override
                        public void failCb() {
                            selectDialog.dismissAuListDialog();
                        }
                    })
                    .showAuListDialog();
        }
    }

    /**
     * 捕捉返回事件按钮
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back always leads to the login screen instead of simply closing
        // this activity.
        goNeedLogin(false);
    }
}
