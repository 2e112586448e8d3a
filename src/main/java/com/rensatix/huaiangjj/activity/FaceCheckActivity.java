/*
 * Runs a two-step face verification for an H5 page and hands the outcome back through the bridge
 * context held by AppUserInfo. initView reads the certificate number and name from the intent,
 * gets a biz code from ServiceFactory and asks FaceUtils to pull the face parameters. When
 * FaceUtils reports authenticationCallBack, the returned values are stored and waitForResult is
 * set. The second step, verificationFace, then starts from onResume or from a new intent whose
 * data carries queryResult=true. Both steps send recode "0" with a certifyId on success, or "1"
 * with MyJSApiPlugin data on failure, and then finish the activity.
 */
package com.rensatix.huaiangjj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.hsjsapi.MyJSApiPlugin;
import com.rensatix.huaiangjj.utils.FaceUtils;

public class FaceCheckActivity extends BaseActivity {

    private String accname;
    private String certinum;
    private String bizCode;
    /**
     * Set only by the first step's authenticationCallBack. onNewIntent runs before the following
     * onResume and clears this flag, so the second step is not started twice when both fire.
     */
    private boolean waitForResult = false;
    /**
     * Filled by the first step and passed unchanged to authenticationFace; they stay null if the
     * second step starts before that callback.
     */
    private String authCertNo;
    private String authName;
    private String authBizNo;

    @Override
    protected int getContentView() {
        return R.layout.activity_face_check;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        certinum = getIntent().getStringExtra("certinum");
        accname = getIntent().getStringExtra("accname");
        // Read before pulling the parameters because the biz code is an argument of
        // pullFaceParams.
        bizCode = ServiceFactory.build().getBizCode(this);
        //拉取人脸认证参数
        pullFaceParams(certinum, accname);

    }

    private void pullFaceParams(String certinum, String accname) {
        FaceUtils facePresent = new FaceUtils();
        facePresent.pullFaceParams(this, certinum, accname, bizCode, new FaceUtils.FaceListener() {
            @Override
            public void faceSuccess(String msg, String certifyId) {
                JSONObject jsonObject = new JSONObject();
                // The success payload pairs recode "0" with the certifyId reported by FaceUtils;
                // the failure payload below uses "1".
                jsonObject.put("recode", "0");
                jsonObject.put("certifyId", certifyId);
                AppUserInfo.getInstance().getCheckFaceH5BridegeContext().sendBridgeResult(jsonObject);
                // Closes the screen once the page has its result, so the user goes back to the H5
                // view.
                finish();
            }

            @Override
            public void faceFail() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recode", "1");
                jsonObject.put("data", MyJSApiPlugin.getData());
                AppUserInfo.getInstance().getCheckFaceH5BridegeContext().sendBridgeResult(jsonObject);
                finish();
            }

            @Override
            public void authenticationCallBack(String authCertNo, String authName, String authBizNo) {
                // Kept on the activity so verificationFace can pass them on after the user
                // returns.
                FaceCheckActivity.this.authCertNo = authCertNo;
                FaceCheckActivity.this.authName = authName;
                FaceCheckActivity.this.authBizNo = authBizNo;
                //标记第一步刷脸完成，需等待查询认证结果
                waitForResult = true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == intent) {
            return;
        }
        //支付宝查询认证结果
        Uri data = intent.getData();
        if (null == data) {
            return;
        }

        // The verify app reopens this activity with a URI whose queryResult parameter tells
        // whether to query the result now.
        String value = data
                .getQueryParameter("queryResult");

        // Only the exact string "true" starts the query; a missing or other value leaves
        // waitForResult alone, so onResume can still start it.
        if ("true".equals(value)) {
            //第二步查询刷脸结果
            waitForResult = false;
            verificationFace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the call so later resumes do not query again.
        if (waitForResult) {
            waitForResult = false;
            //第二步查询刷脸结果
            verificationFace();
        }
    }

    private void verificationFace() {
        FaceUtils facePresent = new FaceUtils();
        facePresent.authenticationFace(this, authCertNo, authName, authBizNo, new FaceUtils.FaceListener() {
            @Override
            public void faceSuccess(String msg, String certifyId) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recode", "0");
                jsonObject.put("certifyId", certifyId);
                AppUserInfo.getInstance().getCheckFaceH5BridegeContext().sendBridgeResult(jsonObject);
                finish();
            }

            @Override
            public void faceFail() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recode", "1");
                jsonObject.put("data", MyJSApiPlugin.getData());
                AppUserInfo.getInstance().getCheckFaceH5BridegeContext().sendBridgeResult(jsonObject);
                finish();
            }

            // The second step expects no further hand-off, so nothing is stored here.
            @Override
            public void authenticationCallBack(String authCertNo, String authName, String authBizNo) {

            }
        });
    }
}
