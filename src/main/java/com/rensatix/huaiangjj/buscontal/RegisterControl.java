/*
 * Submits a user registration. It copies the ID number, name, mobile, password, transaction
 * password and registration channel into a JSON body and wraps it in a CommonBean for the
 * ggzc02NewmpaasgatewayPost operation. It sends this as an RPC POST through MpaasHttpClientUtils.
 * The resulting RegisterFirstBean is passed on to the caller's RegisterSubmitCb on both success
 * and failure.
 */
package com.rensatix.huaiangjj.buscontal;

import com.alibaba.fastjson.JSONObject;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.dao.RegisterFirstBean;
import com.rensatix.huaiangjj.dao.RegisterSubBean;
import com.rensatix.huaiangjj.utils.request.Ggzc02NewmpaasgatewayPostReq;

/**
 * @description: 用户注册控制类
 */
public class RegisterControl {

    /**
     * 提交注册逻辑
     */
    public void registerSubmit(RegisterSubBean mRegisterSubBean, String registeredWay, final RegisterSubmitCb registerSubmitCb) {
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("idCredNum", mRegisterSubBean.getIdCredNum());
        mJsonObject.put("name", mRegisterSubBean.getName());
        mJsonObject.put("mobile", mRegisterSubBean.getMobile());
        mJsonObject.put("password", mRegisterSubBean.getPassword());
        mJsonObject.put("transPwd", mRegisterSubBean.getTransPwd());
        mJsonObject.put("registeredWay",registeredWay);
        // The ID number also goes into the CommonBean itself, next to the serialized body.
        CommonBean mCommonBean = new CommonBean("ggzc02NewmpaasgatewayPost", mRegisterSubBean.getIdCredNum(), mJsonObject.toString());
        new MpaasHttpClientUtils<>().getInstance(MpaasHttpClientUtils.RPC_POST, mCommonBean, new Ggzc02NewmpaasgatewayPostReq(), new RegisterFirstBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<RegisterFirstBean>() {
            @Override
            public void successCb(RegisterFirstBean registerSucCall) {
                // A null callback is allowed; the response is then dropped without error.
                if (null != registerSubmitCb) {
                    registerSubmitCb.registerSuccess(registerSucCall);
                }
            }

            @Override
            public void failCb(RegisterFirstBean registerFailCall) {
                if (null != registerSubmitCb) {
                    registerSubmitCb.registerFail(registerFailCall);
                }
            }
        });
    }
    /**
     * Receives the outcome; both methods get the same bean type, so the caller inspects it for
     * details.
     */
    public interface RegisterSubmitCb {
        void registerSuccess(RegisterFirstBean registerSucCall);

        void registerFail(RegisterFirstBean registerFailCall);
    }
}
