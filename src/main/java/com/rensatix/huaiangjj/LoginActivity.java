/*
 * Runs a login screen with two modes, ID number plus password plus image captcha, or face
 * verification by ID number and name, and both end in one login request. The captcha image is
 * fetched on start and on tap, and agreement taps load an agreement by channel and open it in H5.
 * ID-card photos come back through onActivityResult, and OCR writes the number into whichever
 * field requestType names. Face login first gets parameters, saves them with waitForResult set,
 * and checks once on onResume or a deep link. On success, user and default accounts go into
 * AppUserInfo and App, then the screen closes.
 */
package com.rensatix.huaiangjj;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.activity.RegisterActivity;
import com.rensatix.huaiangjj.activity.SetModyPwActivity;
import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.OrcTypeBean;
import com.rensatix.huaiangjj.dao.SetModyBean;
import com.rensatix.huaiangjj.dao.UpLoadFileBean;
import com.rensatix.huaiangjj.dao.YzmBean;
import com.rensatix.huaiangjj.databinding.ActivityLoginBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.FaceUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.OcrUtils;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.SpUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.UserUtils;
import com.rensatix.huaiangjj.utils.request.Ggdl011NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggdl04NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggnrgl01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.share.ShareBean;
import com.rensatix.huaiangjj.utils.share.ShareDialog;
import com.rensatix.huaiangjj.utils.share.ShareUtils;
import com.wildma.idcardcamera.camera.IDCardCamera;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The binding is cast from mRootView on every access; the layout comes from getContentView and
 * listeners are wired once in initView.
 */
public class LoginActivity extends BaseActivity<ActivityLoginBinding> {

    /**
     * Set just before opening the camera and reset to 0 once OCR fills a field, so a second OCR
     * result with no new tap is ignored.
     */
    int requestType = 0;//ocr拍摄标识,1密码框识别，2刷脸登录识别
    /**
     * Read once when the activity is built, then kept in step with the checkbox, which also writes
     * it back under the same key.
     */
    boolean hasagree = SpUtils.getSpBoolean(LoginActivity.class.getSimpleName());//勾选协议
    private boolean waitForResult = false; // 判断是否需要查询

    private ShareUtils shareUtils;
    private ShareDialog shareDialog;
    private List<ShareBean> list;
    /**
     * Values from the face parameter callback, in order content, name and third argument;
     * verificationFace sends them back, so they must be filled first.
     */
    private String aUZjhm, aUname, aUbizNo;
    /**
     * Fetched just before each face login, and used by pullFaceParams through this field rather
     * than as an argument.
     */
    String bizCode;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The captcha is requested before listeners exist; its callbacks only touch yzmIv, so the
        // order is harmless.
        pullYzm();
        initClickListener();
        // With a saved ID number, both ID fields get the masked form and the name is filled.
        // setText fires the watchers, which may enable the face login button at once.
        if (!TextUtils.isEmpty(App.getInstance().getZjhm())){
            ((ActivityLoginBinding) mRootView).idCardNum.setText(UserUtils.idcardEncrypt(App.getInstance().getZjhm()));
            ((ActivityLoginBinding) mRootView).faceIdcardNum.setText(UserUtils.idcardEncrypt(App.getInstance().getZjhm()));
            ((ActivityLoginBinding) mRootView).faceName.setText(App.getInstance().getName());
        }
    }

    private void initClickListener() {
        ((ActivityLoginBinding) mRootView).userZcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //服务协议
                pullShowText("250");
            }
        });

        ((ActivityLoginBinding) mRootView).ysRv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私声明
                pullShowText("249");
            }
        });

        ((ActivityLoginBinding) mRootView).idCardOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //账号密码身份证识别
                requestType = 1;
                // Both camera buttons use request code 2, the only code onActivityResult handles;
                // requestType is what tells the two fields apart.
                IDCardCamera.create(LoginActivity.this).openCamera(2);
            }
        });

        ((ActivityLoginBinding) mRootView).forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 找回密码
                OfflineUtils.goToH5("pwdReset");
            }
        });

        ((ActivityLoginBinding) mRootView).ocrIdcardNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷脸登录身份证识别
                requestType = 2;
                IDCardCamera.create(LoginActivity.this).openCamera(2);
            }
        });

        ((ActivityLoginBinding) mRootView).yzmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //图片验证码
                pullYzm();
            }
        });

        ((ActivityLoginBinding) mRootView).faceRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷脸注册入口
                goActivityNoBundle(LoginActivity.this, RegisterActivity.class);
            }
        });

        ((ActivityLoginBinding) mRootView).registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册入口
                goActivityNoBundle(LoginActivity.this, RegisterActivity.class);
            }
        });

        ((ActivityLoginBinding) mRootView).passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录
                if (!UserUtils.isIdCard(UserUtils.getIdCardNum(((ActivityLoginBinding) mRootView).idCardNum))) {
                    ToastUtils.showShort("请输入18位身份证号码");
                    return;
                }
                if (TextUtils.isEmpty(((ActivityLoginBinding) mRootView).yzmEt.getText().toString().trim())) {
                    ToastUtils.showShort("请输入右侧验证码");
                    return;
                }
                if (!hasagree) {
                    ToastUtils.showShort("请阅读并同意协议");
                    return;
                }

                // Login type "0" is the password route; pullLogin sends the captcha text only for
                // this type.
                pullLogin("0", UserUtils.getIdCardNum(((ActivityLoginBinding) mRootView).idCardNum), ((ActivityLoginBinding) mRootView).passwordEt.getText().toString().trim(),
                        ((ActivityLoginBinding) mRootView).yzmEt.getText().toString().trim());
            }
        });

        ((ActivityLoginBinding) mRootView).faceLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shape as password login, but the name must be non-empty in place of captcha
                // and password.
                if (!UserUtils.isIdCard(UserUtils.getIdCardNum(((ActivityLoginBinding) mRootView).faceIdcardNum))) {
                    ToastUtils.showShort("请输入18位身份证号码");
                    return;
                }
                if (TextUtils.isEmpty(((ActivityLoginBinding) mRootView).faceName.getText().toString().trim())) {
                    ToastUtils.showShort("请输入姓名");
                    return;
                }
                if (!hasagree) {
                    ToastUtils.showShort("请阅读并同意协议");
                    return;
                }
                // Fetched fresh on each tap, and stored before pullFaceParams, which reads the
                // field.
                bizCode = ServiceFactory.build().getBizCode(LoginActivity.this);

                pullFaceParams(UserUtils.getIdCardNum(((ActivityLoginBinding) mRootView).faceIdcardNum), ((ActivityLoginBinding) mRootView).faceName.getText().toString().trim());
            }
        });

        ((ActivityLoginBinding) mRootView).closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ActivityLoginBinding) mRootView).idCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the icon reflects this field; the enable check below reads all three
                // inputs.
                if (s.toString().length() > 0) {
                    ((ActivityLoginBinding) mRootView).idCardImg.setImageResource(R.mipmap.id_card);
                } else {
                    ((ActivityLoginBinding) mRootView).idCardImg.setImageResource(R.mipmap.id_card_gray);
                }
                // The same three-field test sits in each of the three watchers, so whichever field
                // changes the button ends up enabled only when ID, password and captcha are all
                // non-empty.
                if (((ActivityLoginBinding) mRootView).idCardNum.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).passwordEt.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).yzmEt.getText().toString().length() == 0) {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(false);
                } else {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(true);
                }

            }
        });

        ((ActivityLoginBinding) mRootView).passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    ((ActivityLoginBinding) mRootView).pwdEtIv.setImageResource(R.mipmap.icon_mima_select);
                } else {
                    ((ActivityLoginBinding) mRootView).pwdEtIv.setImageResource(R.mipmap.icon_mima);
                }
                // Same rule as the ID watcher: all three fields must be non-empty to enable
                // password login.
                if (((ActivityLoginBinding) mRootView).idCardNum.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).passwordEt.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).yzmEt.getText().toString().length() == 0) {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(false);
                } else {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(true);
                }

            }
        });

        ((ActivityLoginBinding) mRootView).cbXy.setChecked(SpUtils.getSpBoolean(LoginActivity.class.getSimpleName()));
        ((ActivityLoginBinding) mRootView).cbXy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates both the in-memory flag read by the login buttons and the stored value
                // read at startup, so the choice survives restarts.
                hasagree = isChecked;
                SpUtils.putSpBoolean(LoginActivity.class.getSimpleName(), hasagree);
            }
        });

        ((ActivityLoginBinding) mRootView).yzmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As in the other two watchers, the login button state follows all three fields,
                // not just this one.
                if (s.toString().length() > 0) {
                    ((ActivityLoginBinding) mRootView).yzmEtIv.setImageResource(R.mipmap.icon_yzm_select);
                } else {
                    ((ActivityLoginBinding) mRootView).yzmEtIv.setImageResource(R.mipmap.icon_yzm);
                }
                if (((ActivityLoginBinding) mRootView).idCardNum.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).passwordEt.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).yzmEt.getText().toString().length() == 0) {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(false);
                } else {
                    ((ActivityLoginBinding) mRootView).passwordLogin.setEnabled(true);
                }

            }
        });

        ((ActivityLoginBinding) mRootView).faceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    ((ActivityLoginBinding) mRootView).faceNameIv.setImageResource(R.mipmap.icon_xm_select);
                } else {
                    ((ActivityLoginBinding) mRootView).faceNameIv.setImageResource(R.mipmap.icon_xm);
                }
                // Face login is enabled only when both name and ID are non-empty; the ID watcher
                // repeats this test.
                if (((ActivityLoginBinding) mRootView).faceName.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).faceIdcardNum.getText().toString().length() == 0) {
                    ((ActivityLoginBinding) mRootView).faceLogin.setEnabled(false);
                } else {
                    ((ActivityLoginBinding) mRootView).faceLogin.setEnabled(true);
                }

            }
        });

        ((ActivityLoginBinding) mRootView).faceIdcardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The ID field reuses the name icons; the enable check matches the name watcher.
                if (s.toString().length() > 0) {
                    ((ActivityLoginBinding) mRootView).faceIdcardIv.setImageResource(R.mipmap.icon_xm_select);
                } else {
                    ((ActivityLoginBinding) mRootView).faceIdcardIv.setImageResource(R.mipmap.icon_xm);
                }
                if (((ActivityLoginBinding) mRootView).faceName.getText().toString().length() == 0
                        || ((ActivityLoginBinding) mRootView).faceIdcardNum.getText().toString().length() == 0) {
                    ((ActivityLoginBinding) mRootView).faceLogin.setEnabled(false);
                } else {
                    ((ActivityLoginBinding) mRootView).faceLogin.setEnabled(true);
                }

            }
        });

        ((ActivityLoginBinding) mRootView).accountBtn.setOnClickListener(new View.OnClickListener() {
            // Shows the password panel and underline and hides the face ones; the active tab title
            // is 18dip in the darker color, the other 14dip in gray.
            @Override
            public void onClick(View v) {
                (((ActivityLoginBinding) mRootView).accountLoginLl).setVisibility(View.VISIBLE);
                (((ActivityLoginBinding) mRootView).faceLoginLl).setVisibility(View.GONE);
                ((ActivityLoginBinding) mRootView).passwordLine.setVisibility(View.VISIBLE);
                ((ActivityLoginBinding) mRootView).faceLine.setVisibility(View.GONE);

                ((ActivityLoginBinding) mRootView).faceTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_666666));
                ((ActivityLoginBinding) mRootView).faceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ((ActivityLoginBinding) mRootView).passwordTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                ((ActivityLoginBinding) mRootView).passwordTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_333333));
            }
        });

        ((ActivityLoginBinding) mRootView).faceBtn.setOnClickListener(new View.OnClickListener() {
            // Mirror of the account tab: face panel shown, password panel hidden, tab sizes and
            // colors swapped.
            @Override
            public void onClick(View v) {

                (((ActivityLoginBinding) mRootView).accountLoginLl).setVisibility(View.GONE);
                (((ActivityLoginBinding) mRootView).faceLoginLl).setVisibility(View.VISIBLE);
                ((ActivityLoginBinding) mRootView).passwordLine.setVisibility(View.GONE);
                ((ActivityLoginBinding) mRootView).faceLine.setVisibility(View.VISIBLE);

                ((ActivityLoginBinding) mRootView).faceTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_333333));
                ((ActivityLoginBinding) mRootView).faceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                ((ActivityLoginBinding) mRootView).passwordTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ((ActivityLoginBinding) mRootView).passwordTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_666666));
            }
        });
    }

    /**
     * Loads up to 10 items, from offset "0", of one content channel, and opens the agreement page
     * for the first item's id only. An empty or null list opens nothing, and a failed call is
     * silent.
     */
    final void pullShowText(String channelIds) {
        JSONObject param = new JSONObject();
        param.put("channelIds", channelIds);
        param.put("first", "0");
        param.put("count", "10");
        Map<String, String> varsMap = new HashMap<>();
        varsMap.put("eventCode", "110418");
        CommonBean commonBean = new CommonBean("ggnrgl01NewmpaasgatewayPost", "", param.toString(), varsMap);
        MpaasHttpClientUtils<HomeImageBean> mpaasHttpClientUtils = new MpaasHttpClientUtils();
        mpaasHttpClientUtils.getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggnrgl01NewmpaasgatewayPostReq(), new HomeImageBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<HomeImageBean>() {
            @Override
            public void successCb(HomeImageBean responseBean) {
                if (responseBean.getResult() != null && responseBean.getResult().size() > 0) {
                    // The id becomes a string through concatenation, so a null id would show as
                    // the text "null".
                    OfflineUtils.goAgreementHs(false, "dynamicAgreementDetail", responseBean.getResult().get(0).getId() + "", "titleID");
                }
            }

            @Override
            public void failCb(HomeImageBean responseBean) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a deep link back into this activity; without data or with queryResult other than
        // "true" nothing happens.
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String queryResult = uri.getQueryParameter("queryResult");
        if ("true".equals(queryResult)) {
            // Cleared first so onResume, which may follow this intent, does not start a second
            // verification.
            waitForResult = false; // 返回之后不需要再次查询
            verificationFace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot: the flag is cleared before verifying, so later resumes do nothing until
        // pullFaceParams sets it again.
        if (waitForResult) {
            waitForResult = false;
            verificationFace();
        }
    }

    // 刷脸身份验证
    private void verificationFace() {
        // Uses the three values kept by pullFaceParams; on success it logs in with type "2" and
        // the name from the callback as loginName, on failure it clears login state and shows a
        // toast.
        FaceUtils faceUtils = new FaceUtils();
        faceUtils.authenticationFace(LoginActivity.this, aUZjhm, aUname, aUbizNo, new FaceUtils.FaceListener() {
            @Override
            public void authenticationCallBack(String content, String vertifyName, String idCard) {

            }

            @Override
            public void faceSuccess(String vertifyName, String idCard) {
                pullLogin("2", vertifyName, "", "");
            }

            @Override
            public void faceFail() {
                App.cleanLoginState();
                ToastUtils.showShort("刷脸失败");
            }
        });
    }

    //刷脸获取参数
    final void pullFaceParams(String aUcertno, String aUcertname) {
        // The callback's three arguments go into aUZjhm, aUname and aUbizNo in that order, and
        // waitForResult is set so the next onResume runs verificationFace.
        FaceUtils faceUtils = new FaceUtils();
        faceUtils.pullFaceParams(LoginActivity.this,aUcertno,aUcertname,bizCode, new FaceUtils.FaceListener() {
            @Override
            public void authenticationCallBack(String content, String vertifyName, String idCard) {
                aUZjhm = content;
                aUname = vertifyName;
                aUbizNo = idCard;
                waitForResult = true;
            }

            @Override
            public void faceSuccess(String vertifyName, String idCard) {
                // This path may log in straight away, without the onResume step.
                pullLogin("2",vertifyName,"", "");
            }

            @Override
            public void faceFail() {
                App.cleanLoginState();
                ToastUtils.showShort("刷脸失败！");
            }
        });

    }

    //图形验证码
    final void pullYzm() {
        // The loading dialog is dismissed in both callbacks, so each request opens and closes
        // exactly one dialog.
        showLoadingBaseDialog();
        JSONObject param = new JSONObject();
        CommonBean commonBean = new CommonBean("ggdl04NewmpaasgatewayPost", "", param.toString());
        MpaasHttpClientUtils<YzmBean> mpaasHttpClientUtils = new MpaasHttpClientUtils();
        mpaasHttpClientUtils.getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggdl04NewmpaasgatewayPostReq(), new YzmBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<YzmBean>() {
            @Override
            public void successCb(YzmBean responseBean) {
                dismissLoadingBaseDialog();
                // An empty image string leaves the previous captcha in place. The Base64 text is
                // decoded twice, once for the bytes and once for their length.
                if (!TextUtils.isEmpty(responseBean.getImgbase64())) {
                    ((ActivityLoginBinding) mRootView).yzmIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(responseBean.getImgbase64(), android.util.Base64.DEFAULT), 0, Base64.decode(responseBean.getImgbase64(), android.util.Base64.DEFAULT).length));
                }

            }

            @Override
            public void failCb(YzmBean responseBean) {
                dismissLoadingBaseDialog();
                // A captcha failure also clears saved login state before the error is logged and
                // shown.
                App.cleanLoginState();
                Log.d("==========", responseBean.getErrorMsg());
                ToastUtils.showShort(responseBean.getErrorMsg());
            }
        });
    }

    //登录
    final void pullLogin(final String logintype, final String loginName, String pwd, String imgCheckId) {
        // loginName fills both loginName and idCredNum and is also passed to CommonBean. Device
        // id, maker, model and a timestamp go with every login.
        showLoadingBaseDialog();
        JSONObject param = new JSONObject();
        param.put("loginName", loginName);
        param.put("userNameType", "01");
        param.put("channelType", "01");
        param.put("cityCode", OfflineUtils.CITY_ID);
        param.put("loginType", logintype);
        param.put("password", pwd);
        param.put("idCredNum", loginName);
        param.put("isBindEquipment", "1");
        param.put("equipmentNum", PhotoUtils.getDeviceId(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext()));
        param.put("equipmentName", PhotoUtils.getManufacturer());
        param.put("equipmentType", PhotoUtils.getModelName());
        param.put("equipmentOperatorSys", "01");
        param.put("loginTime", TimeUtils.getNowYMDHMSTime());

        Map<String, String> varsMap = new HashMap<>();
        // Type "2" (face) sends empty bizno and transId and an empty imgcheckid variable. Type "0"
        // (password) sends the captcha as imgcheckid. Any other type sends neither.
        if ("2".equals(logintype)) {
            param.put("bizno", "");
            param.put("transId", "");
            varsMap.put("imgcheckid", "");
        } else if ("0".equals(logintype)) {
            varsMap.put("imgcheckid", imgCheckId);
        }
        CommonBean commonBean = new CommonBean("ggdl011NewmpaasgatewayPost", loginName, param.toString(), varsMap);
        MpaasHttpClientUtils<LoginBean> mpaasHttpClientUtils = new MpaasHttpClientUtils();
        mpaasHttpClientUtils.getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggdl011NewmpaasgatewayPostReq(), new LoginBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<LoginBean>() {
            @Override
            public void successCb(LoginBean responseBean) {
                dismissLoadingBaseDialog();
                //isInitial为1时需要设置密码
                if ("1".equals(responseBean.getData().getBusiness().getIsInitial())) {
                    Bundle bundle = new Bundle();
                    SetModyBean setModyBean = new SetModyBean();
                    setModyBean.setLogintype(logintype);
                    setModyBean.setIsTransPwd(responseBean.getData().getBusiness().getIsTransPwd());
                    bundle.putSerializable(LoginActivity.class.getSimpleName(), setModyBean);
                    bundle.putString("credNum", responseBean.getData().getBusiness().getCredNum());
                    bundle.putString("name", responseBean.getData().getBusiness().getName());
                    bundle.putString("mobile", responseBean.getData().getBusiness().getMobile());
                    goActivityBundle(LoginActivity.this, SetModyPwActivity.class, bundle);
                    return;
                }

                // The whole response is stored before accounts are walked, so the isSelect flags
                // set below land on the stored objects.
                AppUserInfo.getInstance().setAppUserBean(responseBean);
                if (responseBean.getData() != null && responseBean.getData().getBusiness() != null && responseBean.getData().getBusiness().getHpfAccountList() != null) {
                    // Every fund account gets isSelect true or false. Each with isDefault "1"
                    // overwrites the stored account number and balance, so with two defaults the
                    // later one wins, and with none nothing is stored.
                    for (LoginBean.DataBean.BusinessBean.HpfAccountListBean hpfAccountListBean : responseBean.getData().getBusiness().getHpfAccountList()) {
                        if ("1".equals(hpfAccountListBean.getIsDefault())) {
                            AppUserInfo.getInstance().setGrzh(hpfAccountListBean.getAccnum());
                            AppUserInfo.getInstance().setGrzhMoney(hpfAccountListBean.getBal());
                            hpfAccountListBean.setIsSelect(true);
                        } else {
                            hpfAccountListBean.setIsSelect(false);
                        }
                    }
                }
                if (responseBean.getData() != null && responseBean.getData().getBusiness() != null && responseBean.getData().getBusiness().getLnAccountList() != null) {
                    // Same rule for loan accounts: the default one fills both the regular and home
                    // copies of contract code and balance, plus its status text.
                    for (LoginBean.DataBean.BusinessBean.LnAccountListBean lnAccountListBean : responseBean.getData().getBusiness().getLnAccountList()) {
                        if ("1".equals(lnAccountListBean.getIsDefault())) {
                            AppUserInfo.getInstance().setDwhth(lnAccountListBean.getContractCode());
                            AppUserInfo.getInstance().setHomeDwhth(lnAccountListBean.getContractCode());
                            AppUserInfo.getInstance().setDwhthMoney(lnAccountListBean.getLnBal());
                            AppUserInfo.getInstance().setHomeDwhthMoney(lnAccountListBean.getLnBal());
                            AppUserInfo.getInstance().setDwhthState(lnAccountListBean.getExamineStatusDes());
                            lnAccountListBean.setIsSelect(true);
                        } else {
                            lnAccountListBean.setIsSelect(false);
                        }
                    }
                }
                // These values are what initView pre-fills, masked, the next time this screen
                // opens.
                App.getInstance().setZjhm(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum());
                App.getInstance().setName(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getName());

                // When an H5 page started this login, it is told of success with recode "0" before
                // the activity closes.
                if (AppUserInfo.getInstance().getLoginH5BridgeContext() != null) {
                    JSONObject data = new JSONObject();
                    data.put("recode", "0");
                    AppUserInfo.getInstance().getLoginH5BridgeContext().sendBridgeResult(data);
                }

                ToastUtils.showShort(responseBean.getErrorMsg());

                // Closes only on full success; the set-password branch and failures keep the
                // screen.
                finish();
            }

            @Override
            public void failCb(LoginBean responseBean) {
                dismissLoadingBaseDialog();
                // Any login failure clears stored login state before showing the server message.
                App.cleanLoginState();
                ToastUtils.showShort(responseBean.getErrorMsg());
            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ID-card camera result code is handled, and only when it gives a non-empty image
        // path.
        if (resultCode == IDCardCamera.RESULT_CODE) {
            String path = IDCardCamera.getImagePath(data);
            if (!TextUtils.isEmpty(path)) {

                if (requestCode == 2) {
                    OcrUtils ocrUtils = new OcrUtils();
                    ocrUtils.setOcrUtilsCallBack(new OcrUtils.OcrUtilsCallBack() {
                        @Override
                        public void ocrCb(UpLoadFileBean responseBean) {
                            // Each level of the OCR result is checked for null or empty before
                            // reading the first result's number; if any is missing, nothing is
                            // written and requestType stays as it was.
                            if (responseBean!=null && responseBean.getOcrResult()!=null && responseBean.getOcrResult().getOcr()!=null && responseBean.getOcrResult().getOcr().getData()!=null && responseBean.getOcrResult().getOcr().getData().size()>0 && responseBean.getOcrResult().getOcr().getData().get(0).getResult()!=null && responseBean.getOcrResult().getOcr().getData().get(0).getResult().size()>0 && responseBean.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData()!=null){
                                if (requestType == 1) {
                                    // Resetting first ties one OCR result to one tap, so a later
                                    // result goes nowhere until a camera button is pressed again.
                                    requestType = 0;
                                    (((ActivityLoginBinding) mRootView).idCardNum).setText(responseBean.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData().getNum());
                                } else if (requestType == 2) {
                                    requestType = 0;
                                    ((ActivityLoginBinding) mRootView).faceIdcardNum.setText(responseBean.getOcrResult().getOcr().getData().get(0).getResult().get(0).getData().getNum());
                                }
                            }
                        }
                    });

                    // Fixed OCR settings are parsed from a JSON literal into OrcTypeBean. Its four
                    // fields go onto the shared AppUserInfo before the upload starts, and the
                    // callback is registered before it too.
                    OrcTypeBean orcTypeBean = GsonUtils.stringToObject("{\"param\":{\"ocrType\":\"documentStructure\",\"cardType\":\"idcardperson\",\"ocrPara\":\"{\\\"ywflbm\\\":\\\"1001\\\",\\\"clbm\\\":\\\"1001\\\",\\\"ywqd\\\":\\\"01\\\",\\\"cityId\\\":\\\"04320\\\"}\",\"ocrUrl\":\"OCR01\"}}", new OrcTypeBean());
                    AppUserInfo.getInstance().setOcrType(orcTypeBean.getParam().getOcrType());
                    AppUserInfo.getInstance().setOcrPara(orcTypeBean.getParam().getOcrPara());
                    AppUserInfo.getInstance().setOcrUrl(orcTypeBean.getParam().getOcrUrl());
                    AppUserInfo.getInstance().setCardType(orcTypeBean.getParam().getCardType());
                    ocrUtils.uploadOcr(this, path, requestCode, "");
                }
            }
        }
    }

}
