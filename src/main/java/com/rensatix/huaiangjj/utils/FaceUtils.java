/*
 * Runs a face-verification flow and a menu fetch against the backend, showing a loading dialog
 * while each request runs and dismissing it in every result callback. pullFaceParams asks the
 * gateway for a certify URL and bizNo, hands them to the verify SDK's ServiceFactory, and maps the
 * SDK's resultStatus onto FaceListener. authenticationFace asks the gateway whether a bizNo
 * passed, and pullFaceMenus posts the menu list with customer info through Retrofit and reports to
 * MenusListener. The dialog is held per instance and is created with the first context passed in.
 */
package com.rensatix.huaiangjj.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.dao.CustomerInfoBean;
import com.rensatix.huaiangjj.dao.FaceBackBean;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.JsonRootBean;
import com.rensatix.huaiangjj.utils.request.Ggrlsb01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggrlsb02NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.selfnet.ApiException;
import com.rensatix.huaiangjj.utils.selfnet.AssembleUrlUtils;
import com.rensatix.huaiangjj.utils.selfnet.RetrofitUtils;
import com.rensatix.huaiangjj.utils.selfnet.RxSubscriber;
import com.rensatix.huaiangjj.utils.selfnet.RxTransformer;
import com.rensatix.huaiangjj.utils.selfnet.ServerResponseFunc;
import com.rensatix.huaiangjj.view.LoadingDialog;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceUtils {
    private LoadingDialog mLoadingView;
    /**
     * zjhm and bizNo are handed back from the request or from the gateway reply;
     * authenticationCallBack passes the same three values that authenticationFace takes.
     */
    public interface FaceListener{
        void faceSuccess(String zjhm,String bizNo);
        void faceFail();
        void authenticationCallBack(String zjhm,String name,String bizNo);
    }
    /**
     * Creates the dialog once with the first context given and reuses it afterwards, even if a
     * later call passes another context; a dialog already showing is not shown again, so
     * back-to-back requests leave one dialog up.
     */
    protected void showLoadingBaseDialog(Context context) {
        if(mLoadingView==null){
            mLoadingView = new LoadingDialog(context);
        }
        if(mLoadingView!=null&&!mLoadingView.isShowingLoadingDialog()) {
            mLoadingView.showLoadingDialog();
        }

    }
    /**
     * Does nothing when no dialog exists or it is hidden, so every callback can call it without
     * checking.
     */
    protected void dismissLoadingBaseDialog() {
        if(mLoadingView!=null&&mLoadingView.isShowingLoadingDialog()) {
            mLoadingView.dismissLoadingDialog();
        }
    }

    public interface MenusListener{
        void faceMenuListSuccess(JsonRootBean object);
        void faceMenuListFail(String failMessage);
    }
    /**
     * menusListener may be null here; results are then dropped after the dialog is dismissed.
     */
    public void pullFaceMenus(final Context context, List<LoginBean.DataBean.BusinessBean.MenuLoginBean> menus,String contractCode,String extAccnum, String bizCode, final MenusListener menusListener){
        showLoadingBaseDialog(context);
        JSONObject sendObject = new JSONObject();
        sendObject.put("menus",menus);
        sendObject.put("bizType","1");
        CustomerInfoBean customerInfoBean = new CustomerInfoBean();
        // Empty or null contract code and account number are set as null rather than as empty
        // strings; the same rule applies to extAccnum below.
        if(TextUtils.isEmpty(contractCode)){
            customerInfoBean.setContractCode(null);
        }else{
            customerInfoBean.setContractCode(contractCode);
        }
        if(TextUtils.isEmpty(extAccnum)){
            customerInfoBean.setExtAccnum(null);
        }else{
            customerInfoBean.setExtAccnum(extAccnum);
        }
        sendObject.put("customerInfo",customerInfoBean);
        HashMap<String, String> argsMap = new HashMap<>();
        // The same payload is sent twice: as JSON text under the ybmapMessage argument and as the
        // CommonBean body.
        argsMap.put("ybmapMessage",sendObject.toJSONString());
        CommonBean commonBean = new CommonBean(bizCode,sendObject.toString(),argsMap);
        // Posts to the URL assembled for GGQRQM01; both the fail and success paths dismiss the
        // dialog before notifying the listener.
        new RetrofitUtils().getInstance(commonBean).uploadQrqm(AssembleUrlUtils.assembleUrl("GGQRQM01"))
                .compose(RxTransformer.<JsonRootBean>applySchedulers())
                .map(new ServerResponseFunc<JsonRootBean>())
                .subscribe(new RxSubscriber<JsonRootBean>(){
                    @Override
                    protected void onFail(ApiException e) {
                        dismissLoadingBaseDialog();
                        if(menusListener!=null)
                            menusListener.faceMenuListFail(e.message);
                    }

                    @Override
                    protected void addDisposable(Disposable d) {

                    }

                    @Override
                    protected void onSuccess(JsonRootBean jsonRootBean) {
                        dismissLoadingBaseDialog();
                        if(menusListener!=null)
                            menusListener.faceMenuListSuccess(jsonRootBean);
                    }
                });
    }

    /**
     * faceListener is called without a null check, so it must be given. Only a passed value equal
     * to the string true counts as success; any other value, including null, and any request
     * failure both go to faceFail.
     */
    public void authenticationFace(final Context context, final String zjhm, final String name, final String bizNo, final FaceListener faceListener){
        showLoadingBaseDialog(context);
        // sendObject stays empty; the name, ID number and bizNo travel only in argsMap.
        JSONObject sendObject = new JSONObject();
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("fullName",name);
        argsMap.put("bodyCardNumber",zjhm);
        argsMap.put("bizNo",bizNo);
        CommonBean commonBean = new CommonBean("ggrlsb02NewmpaasgatewayPost",zjhm,sendObject.toString(),argsMap);
        new MpaasHttpClientUtils<FaceBackBean>().getInstance(MpaasHttpClientUtils.RPC_POST,commonBean,new Ggrlsb02NewmpaasgatewayPostReq(),new FaceBackBean(),new MpaasHttpClientUtils.MpaasHttpCallBack<FaceBackBean>(){
            @Override
            public void successCb(FaceBackBean object) {
                dismissLoadingBaseDialog();
                if("true".equals(object.getPassed())){
                    faceListener.faceSuccess(zjhm,bizNo);
                }else{
                    faceListener.faceFail();
                }
            }

            @Override
            public void failCb(FaceBackBean object) {
                dismissLoadingBaseDialog();
                faceListener.faceFail();
            }
        });
    }
    /**
     * context is cast to Activity for the SDK, so it must be one. The dialog stays up through the
     * SDK screen and is dismissed only when the SDK responds or the gateway call fails.
     */
    public void pullFaceParams(final Context context, final String zjhm, final String name, final String bizCode, final FaceListener faceListener){
        showLoadingBaseDialog(context);
        JSONObject sendObject = new JSONObject();
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("bodyCardNumber",zjhm);
        argsMap.put("fullName",name);
        argsMap.put("bizCode",bizCode);
        CommonBean commonBean = new CommonBean("ggrlsb01NewmpaasgatewayPost",zjhm,sendObject.toString(),argsMap);
        new MpaasHttpClientUtils<FaceBackBean>().getInstance(MpaasHttpClientUtils.RPC_POST,commonBean,new Ggrlsb01NewmpaasgatewayPostReq(),new FaceBackBean(),new MpaasHttpClientUtils.MpaasHttpCallBack<FaceBackBean>(){
            @Override
            public void successCb(final FaceBackBean object) {
                // Builds a fresh payload for the SDK from the gateway reply: the certify URL, the
                // reply's bizNo as certifyId, and the caller's bizCode.
                JSONObject sendObject = new JSONObject();
                sendObject.put("url",object.getCertifyUrl());
                sendObject.put("certifyId", object.getBizNo());
                sendObject.put("bizCode", bizCode);
                ServiceFactory.build().startService((Activity) context, sendObject,
                        new ICallback() {
                            @Override
                            public void onResponse(Map<String, String> resultMap) {
                                dismissLoadingBaseDialog();
                                // 9001 is tested before 9000; a null map, a missing resultStatus
                                // or any other code falls through to faceFail. Both success
                                // branches pass the gateway's bizNo, not a caller value.
                                if (resultMap != null && resultMap.containsKey("resultStatus") && "9001".equals(resultMap.get("resultStatus"))) {
//                                    "resultStatus" 状态码为9001 发起认证

                                    faceListener.authenticationCallBack(zjhm,name,object.getBizNo());
                                } else if (resultMap != null && resultMap.containsKey("resultStatus") && "9000".equals(resultMap.get("resultStatus"))) {
//                                    "resultStatus" 状态码为9000 认证成功
                                    faceListener.faceSuccess(zjhm,object.getBizNo());
                                } else {
//                                    其他则失败
                                    faceListener.faceFail();
                                }
                            }
                        });
            }

            @Override
            public void failCb(FaceBackBean object) {
                dismissLoadingBaseDialog();
                faceListener.faceFail();
            }
        });
    }


}
