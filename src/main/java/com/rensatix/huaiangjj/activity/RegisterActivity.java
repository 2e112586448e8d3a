/*
 * Registration screen for a new user identified by an ID card number, which is either typed in or
 * filled from OCR of a card photo taken with IDCardCamera. The register button checks the number
 * and the agreement toggle. registerPull then asks the gateway for the number's registration
 * status and opens a dialog chosen by that status ("1" to "4"). Depending on the status, the
 * dialog closes the screen, goes to login, opens a password-setting screen or starts a face check.
 * On the face path, FaceUtils first reports three values that are kept in fields; onResume then
 * starts the face authentication with them, and a successful check ends in pullSetSubmit, which
 * submits the registration and opens the success screen.
 */
package com.rensatix.huaiangjj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.buscontal.RegisterControl;
import com.rensatix.huaiangjj.dao.OrcTypeBean;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.dao.RegisterSubBean;
import com.rensatix.huaiangjj.dao.UpLoadFileBean;
import com.rensatix.huaiangjj.databinding.ActivityRegisterBinding;
import com.rensatix.huaiangjj.utils.FaceUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.OcrUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.UserUtils;
import com.rensatix.huaiangjj.utils.request.Ggzc01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.view.AUCustomSelectDialog;
import com.wildma.idcardcamera.camera.IDCardCamera;

public class RegisterActivity extends BaseActivity<ActivityRegisterBinding> {

    // 身份证拍照的请求码
    private static final int CAMERA_MODE = 2;

    /**
     * Holds the dialog most recently opened by registerPull, so its own callbacks can dismiss it
     * and onDestroy can close one still on screen; each status response replaces it.
     */
    private AUCustomSelectDialog selectDialog;
    // Set on the face service's 9001 answer: onResume then asks the gateway for the check's result
    private boolean waitForResult = false;
    /**
     * These three fields and faceListener carry the values from authenticationCallBack until
     * onResume, which passes them back to FaceUtils.authenticationFace in the same order they were
     * received.
     */
    private String authCertNo;
    private String authName;
    private String authBizNo;
    private FaceUtils.FaceListener faceListener;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // 标题栏透明，隐藏首页按钮和标题
        mRootView.titleBar.setBg(R.color.color_00000000).setnormalHomeVis(View.INVISIBLE).setNormalTitle(0).getnormalTitleText().setVisibility(View.INVISIBLE);
        mRootView.titleBar.getNormalBack().setColorFilter(Color.WHITE);
        mRootView.titleBar.getNormalBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRootView.showMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The icon's tag is the agreement state: each tap flips "disagree" to "agree" or back and
        // swaps the image to match, while a tag holding any other value is left as it is.
        mRootView.aggreeXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("disagree".equals(mRootView.aggreeXy.getTag().toString())) {
                    mRootView.aggreeXy.setImageResource(R.mipmap.choose_yes);
                    mRootView.aggreeXy.setTag("agree");
                } else if ("agree".equals(mRootView.aggreeXy.getTag().toString())) {
                    mRootView.aggreeXy.setImageResource(R.mipmap.choose_no);
                    mRootView.aggreeXy.setTag("disagree");
                }
            }
        });

        // 根据身份证号码是否输入切换图标
        mRootView.idCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only whether the text is empty is tested here, not whether it is a valid number;
                // validity is checked when the register button is pressed.
                if (s.toString().length() > 0) {
                    mRootView.idCardImg.setImageResource(R.mipmap.id_card);
                } else {
                    mRootView.idCardImg.setImageResource(R.mipmap.id_card_gray);
                }
            }
        });

        // 跳转到登录页面
        mRootView.registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivityNoBundle(RegisterActivity.this, LoginActivity.class);
            }
        });

        // Both checks must pass before any request is sent; only the tag "disagree" blocks, so any
        // other tag value counts as accepted.
        mRootView.registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断身份证号码是否正确
                if (!UserUtils.isIdCard(mRootView.idCardNum.getText().toString().trim())) {
                    ToastUtils.showShort("请输入正确的身份证号码");
                    return;
                }

                // 协议必须勾选
                if ("disagree".equals(mRootView.aggreeXy.getTag().toString())) {
                    ToastUtils.showShort("请阅读并勾选《住房公积金注册管理协议》");
                    return;
                }
                registerPull();
            }
        });

        mRootView.idCardOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo comes back through onActivityResult with CAMERA_MODE as the request
                // code.
                IDCardCamera.create(RegisterActivity.this).openCamera(CAMERA_MODE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three gates must all hold before OCR runs: the camera library's own result code, a
        // non-empty image path and the CAMERA_MODE request code; any other result is ignored
        // without a message.
        if (resultCode == IDCardCamera.RESULT_CODE) {
            String imagePath = IDCardCamera.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                if (requestCode == CAMERA_MODE) {
                    OcrUtils ocrUtils = new OcrUtils();
                    ocrUtils.setOcrUtilsCallBack(new OcrUtils.OcrUtilsCallBack() {
                        @Override
                        public void ocrCb(UpLoadFileBean upLoadFileBean) {
                            // Each level of the nested OCR result may be null or empty, so the
                            // whole chain is checked before reading; only the num of the first
                            // result of the first data entry is used, and if any link is missing
                            // the field stays unchanged.
                            if (upLoadFileBean != null && upLoadFileBean.getOcrResult() != null
                                    && upLoadFileBean.getOcrResult().getOcr() != null
                                    && upLoadFileBean.getOcrResult().getOcr().getData() != null
                                    && upLoadFileBean.getOcrResult().getOcr().getData().size() > 0

                                    && upLoadFileBean.getOcrResult().getOcr().getData().get(0).getResult() != null
                                    && upLoadFileBean.getOcrResult().getOcr().getData().get(0).getResult().size() > 0
                                    && upLoadFileBean.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData() != null
                            ) {
                                // Setting the text fires the TextWatcher above, so the card icon
                                // switches to the coloured image when the number is non-empty.
                                mRootView.idCardNum.setText(upLoadFileBean.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData().getNum());
                            }

                        }
                    });
                    // The OCR settings come from a fixed JSON literal parsed into an OrcTypeBean;
                    // its four param values are copied into the shared AppUserInfo singleton
                    // before uploadOcr is called, so they are already in place when the upload
                    // runs.
                    OrcTypeBean orcTypeBean = GsonUtils.stringToObject("{\"param\":{\"ocrType\":\"documentStructure\",\"cardType\":\"idcardperson\",\"ocrPara\":\"{\\\"ywflbm\\\":\\\"1001\\\",\\\"clbm\\\":\\\"1001\\\",\\\"ywqd\\\":\\\"01\\\",\\\"cityId\\\":\\\"04320\\\"}\",\"ocrUrl\":\"OCR01\"}}", new OrcTypeBean());
                    AppUserInfo.getInstance().setOcrType(orcTypeBean.getParam().getOcrType());
                    AppUserInfo.getInstance().setOcrPara(orcTypeBean.getParam().getOcrPara());
                    AppUserInfo.getInstance().setOcrUrl(orcTypeBean.getParam().getOcrUrl());
                    AppUserInfo.getInstance().setCardType(orcTypeBean.getParam().getCardType());
                    ocrUtils.uploadOcr(RegisterActivity.this, imagePath, requestCode, "");
                }
            }
        }
    }


    /**
     * 请求接口，查询身份证号的注册状态
     */
    final void registerPull() {
        // The loading dialog is dismissed in both successCb and failCb, so every answer from the
        // gateway closes it.
        showLoadingBaseDialog();
        JSONObject jsonObject = new JSONObject();
        // The trimmed number is read from the field twice: once as credNum in the JSON body and
        // once as the second CommonBean argument.
        jsonObject.put("credNum", mRootView.idCardNum.getText().toString().trim());
        CommonBean commonBean = new CommonBean("ggzc01NewmpaasgatewayPost", mRootView.idCardNum.getText().toString().trim(), jsonObject.toString());
        new MpaasHttpClientUtils<Ggzc01NewmpaasgatewayPostReq>().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggzc01NewmpaasgatewayPostReq(), new RegisterFirstBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<RegisterFirstBean>() {
            @Override
            public void successCb(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                // The branches test registStatus "1" to "4" in order; if data or business is null,
                // or the status is any other value, no dialog opens and the user only sees the
                // loading dialog close.
                if (registerFirstBean.getData() != null && registerFirstBean.getData().getBusiness() != null
                        && "1".equals(registerFirstBean.getData().getBusiness().getRegistStatus())) {
                    // Status "1": the dialog shows only the server's message, with no user info;
                    // confirm closes this screen, and cancel just closes the dialog.
                    selectDialog = new AUCustomSelectDialog(RegisterActivity.this);
                    selectDialog.setVisBottomLine(View.VISIBLE).setVisUserInfoLl(View.GONE).setTitle("提示")
                            .setHeaderLine(View.GONE).setcontentTv(registerFirstBean.getData().getBusiness().getRtnMessage()).setCancleTv("取消")
                            .setSureTv("随便看看")
                            .setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
                                @Override
                                public void successCb() {
                                    selectDialog.dismissAuListDialog();
                                    finish();
                                }

                                @Override
                                public void failCb() {
                                    selectDialog.dismissAuListDialog();
                                }
                            })
                            .showAuListDialog();
                } else if (registerFirstBean.getData() != null && registerFirstBean.getData().getBusiness() != null
                        && "2".equals(registerFirstBean.getData().getBusiness().getRegistStatus())) {
                    // Status "2": the dialog adds the name and a mobile number formatted by
                    // TimeUtils.phoneAddStart, and confirm opens LoginActivity without finishing
                    // this screen.
                    selectDialog = new AUCustomSelectDialog(RegisterActivity.this);
                    selectDialog.setVisBottomLine(View.VISIBLE).setVisUserInfoLl(View.VISIBLE).setTitle("提示信息")
                            .setHeaderLine(View.VISIBLE).setcontentTv(registerFirstBean.getData().getBusiness().getRtnMessage())
                        .setNameTv("真实姓名：" + registerFirstBean.getData().getBusiness().getName())
                        .setPhoneTv("手机号码：" + TimeUtils.phoneAddStart(registerFirstBean.getData().getBusiness().getMobile()))
                        .setCancleTv("取消")
                        .setSureTv("去登录")
                            .setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
                                @Override
                                public void successCb() {
                                    selectDialog.dismissAuListDialog();
                                    goActivityNoBundle(RegisterActivity.this, LoginActivity.class);
                                }

                                @Override
                                public void failCb() {
                                    selectDialog.dismissAuListDialog();
                                }
                            })
                            .showAuListDialog();
                } else if (registerFirstBean.getData() != null && registerFirstBean.getData().getBusiness() != null
                        && "3".equals(registerFirstBean.getData().getBusiness().getRegistStatus())) {
                    // Status "3": confirm branches on isTransPwd, and any value other than "1" or
                    // "0" just closes the dialog and does nothing else.
                    selectDialog = new AUCustomSelectDialog(RegisterActivity.this);
                    selectDialog.setVisBottomLine(View.VISIBLE).setVisUserInfoLl(View.VISIBLE).setTitle("提示信息")
                            .setHeaderLine(View.VISIBLE).setcontentTv(registerFirstBean.getData().getBusiness().getRtnMessage())
                            .setNameTv("真实姓名：" + registerFirstBean.getData().getBusiness().getName())
                            .setPhoneTv("手机号码：" + TimeUtils.phoneAddStart(registerFirstBean.getData().getBusiness().getMobile()))
                            .setCancleTv("取消")
                            .setSureTv("激活")
                            .setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
                                @Override
                                public void successCb() {
                                    selectDialog.dismissAuListDialog();
                                    // 1 跳转设置交易密码，0 刷脸后直接提交
                                    if ("1".equals(registerFirstBean.getData().getBusiness().getIsTransPwd())) {
                                        Bundle bundle = new Bundle();
                                        registerFirstBean.setZjhm(mRootView.idCardNum.getText().toString().trim());
                                        registerFirstBean.setRegisteredWay("2");
                                        registerFirstBean.setPassword("");
                                        bundle.putSerializable(RegisterFirstBean.class.getSimpleName(), registerFirstBean);
                                        goActivityBundle(RegisterActivity.this, RegisterJyPassActivity.class, bundle);
                                    } else if ("0".equals(registerFirstBean.getData().getBusiness().getIsTransPwd())) {
                                        // 需要刷脸
                                        registerFirstBean.setRegisteredWay("2");
                                        FaceUtils faceUtils = new FaceUtils();
                                        faceUtils.pullFaceParams(RegisterActivity.this, mRootView.idCardNum.getText().toString().trim(),
                                                registerFirstBean.getData().getBusiness().getName(), "", new FaceUtils.FaceListener() {
                                                    @Override
                                                    public void authenticationCallBack(String bizId, String publicKeyCod, String faceMsg) {
                                                        authCertNo = bizId;
                                                        authName = publicKeyCod;
                                                        authBizNo = faceMsg;
                                                        // Keeps this listener so onResume can hand it to
                                                        // authenticationFace, and faceSuccess or faceFail
                                                        // then arrive on this same object. waitForResult is
                                                        // set last, after the values it depends on are
                                                        // stored.
                                                        faceListener = this;
                                                        waitForResult = true;
                                                    }

                                                    @Override
                                                    public void faceSuccess(String verify, String userId) {
                                                        // The bean captured from this status response, with
                                                        // registeredWay "2", supplies the name, mobile,
                                                        // password and way for the submit.
                                                        pullSetSubmit(registerFirstBean);
                                                    }

                                                    @Override
                                                    public void faceFail() {
                                                      ToastUtils.showShort("刷脸认证失败");
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void failCb() {
                                    selectDialog.dismissAuListDialog();
                                }
                            })
                            .showAuListDialog();
                } else if (registerFirstBean.getData() != null && registerFirstBean.getData().getBusiness() != null
                        && "4".equals(registerFirstBean.getData().getBusiness().getRegistStatus())) {
                    // Status "4": confirm fills the bean with the trimmed number and registeredWay
                    // "1", then opens RegisterSetPassActivity with it under the same bundle key as
                    // the status "3" path.
                    selectDialog = new AUCustomSelectDialog(RegisterActivity.this);
                    selectDialog.setVisBottomLine(View.VISIBLE).setVisUserInfoLl(View.VISIBLE).setTitle("确认信息")
                            .setHeaderLine(View.VISIBLE).setcontentTv(registerFirstBean.getData().getBusiness().getRtnMessage())
                            .setNameTv("真实姓名：" + registerFirstBean.getData().getBusiness().getName())
                            .setPhoneTv("手机号码：" + TimeUtils.phoneAddStart(registerFirstBean.getData().getBusiness().getMobile()))
                            .setCancleTv("取消")
                            .setSureTv("去设置")
                            .setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
                                @Override
                                public void successCb() {
                                    selectDialog.dismissAuListDialog();
                                    Bundle bundle = new Bundle();
                                    registerFirstBean.setZjhm(mRootView.idCardNum.getText().toString().trim());
                                    registerFirstBean.setRegisteredWay("1");
                                    bundle.putSerializable(RegisterFirstBean.class.getSimpleName(), registerFirstBean);
                                    goActivityBundle(RegisterActivity.this, RegisterSetPassActivity.class, bundle);
                                }

                                @Override
                                public void failCb() {
                                    selectDialog.dismissAuListDialog();
                                }
                            })
                            .showAuListDialog();
                }

            }

            @Override
            public void failCb(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                ToastUtils.showShort(registerFirstBean.getErrorMsg());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check starts, so later resumes of this screen do not
        // start the same face check again.
        if (waitForResult) {
            waitForResult = false;
            new FaceUtils().authenticationFace(this, authCertNo, authName, authBizNo, faceListener);
        }
    }

    // 新用户注册开户操作
    private void pullSetSubmit(RegisterFirstBean registerFirstBean) {
        showLoadingBaseDialog();
        // Name and mobile come from the status response, not from user input. The card number is
        // re-read from the text field at submit time, so an edit made in between would be the one
        // sent.
        RegisterSubBean registerSubBean = new RegisterSubBean(mRootView.idCardNum.getText().toString().trim(),
                registerFirstBean.getData().getBusiness().getName(),
                registerFirstBean.getData().getBusiness().getMobile(),
                registerFirstBean.getPassword(), "");

        // The callback's parameter shadows the outer bean, and only the callback's bean is used
        // for the error message.
        new RegisterControl().registerSubmit(registerSubBean, registerFirstBean.getRegisteredWay(), new RegisterControl.RegisterSubmitCb() {
            @Override
            public void registerSuccess(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                // The success screen is opened and this one finished, so going back does not
                // return to the registration form.
                goActivityNoBundle(RegisterActivity.this, RegisterSuccessActivity.class);
                finish();
            }

            @Override
            public void registerFail(RegisterFirstBean registerFirstBean) {
                dismissLoadingBaseDialog();
                ToastUtils.showShort(registerFirstBean.getErrorMsg());
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // selectDialog is only set once a status response has opened a dialog, so it may still be
        // null here.
        if (selectDialog != null) {
            selectDialog.dismissAuListDialog();
        }
    }
}
