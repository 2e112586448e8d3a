/*
 * Sends one gateway call through the mPaaS RPC service and hands the outcome back on the main
 * thread. getInstance first checks connectivity. It then runs a background task that merges
 * getCommonParams with the caller's business data and map, turns the JSON into a single allparams
 * string, and calls the Api method named by CommonBean via reflection. The reply's allmsg is
 * decoded and parsed into the caller's bean. The api proxy and timesign are instance fields
 * written on each call. Results reach MpaasHttpCallBack: successCb only when recode is "000000",
 * failCb otherwise, and for a LoginBean the stored login JSON is set or cleared to match.
 */
package com.rensatix.huaiangjj;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.LogUtils;
import com.rensatix.huaiangjj.utils.NetUtils;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.UserUtils;
import com.rensatix.huaiangjj.utils.request.BasePostReq;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;

import java.lang.reflect.Method;
import java.util.Map;

public class MpaasHttpClientUtils<T> {
    /**
     * Sent as appid in every request built by getCommonParams.
     */
    public static String APP_ID = "YOUR_APP_ID";
    // The offline H5 package App loads: OfflineUtils opens its pages under this id.
    public static String APP_ID_CODE = "00051700";
    /**
     * Sent as channelCode in every request unless a map entry replaces it.
     */
    public static String CHANNEL_CODE = "01";
    /**
     * Passed by callers as the bindingType that getInstance hands to parallelExecute.
     */
    public static String RPC_POST = "rpc-post";

    /**
     * Set to the current time by each getCommonParams call and sent as __timestamp; a later call
     * on the same instance overwrites it.
     */
    private String timesign;

    /**
     * Steps run in this order: a connectivity check on the calling thread, the proxy lookup, then
     * the request on a background task, with every callback posted to the main looper. Failure
     * recodes are set locally: "888888" when there is neither Wi-Fi nor mobile network, and
     * "999999" when the decoded reply is empty or any step of the request throws.
     */
    public <M extends HttpReslut> void getInstance(String bindingType, final CommonBean commonBean, final BasePostReq postReq, final M bean, final MpaasHttpCallBack mpaasHttpCallBack) {
        try {
            // With no network and a non-null callback, the failure goes out on the top activity's
            // UI thread and no request is made; with a null callback the code goes on to send the
            // request anyway.
            if (!NetUtils.isWiFi() && !NetUtils.isMobile()) {
                if (mpaasHttpCallBack != null) {
                    Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a LoginBean the stored login JSON is cleared, as it is on every
                            // failure path below.
                            if (bean instanceof LoginBean) {
                                AppUserInfo.getInstance().setLoginJson("");
                            }
                            bean.setRecode("888888");
                            bean.setMsg("请检查网络是否打开！");
                            mpaasHttpCallBack.failCb(bean);
                        }
                    });
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception in the check, for example while looking up the top activity, is only
            // logged, and the request still goes ahead.
            Log.d("===========", e.toString());
            e.printStackTrace();
        }
        final TaskScheduleService taskScheduler = (TaskScheduleService) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        RpcService rpcService = microApplicationContext.findServiceByInterface(RpcService.class.getName());
        // The proxy is stored in the api field on each call and read from the background task
        // below.
        api = rpcService.getRpcProxy(Api.class);
        // bindingType is passed straight to parallelExecute as its second argument; the request
        // work runs off the calling thread.
        taskScheduler.parallelExecute(new Runnable() {
            @Override
            public void run() {
                // A Handler on the main looper, so every callback from the task runs on the UI
                // thread.
                final Handler mHandler = new Handler(Looper.getMainLooper());
                try {
                    JSONObject jsonParams = getCommonParams(commonBean.getUserId());
                    // Common fields are added first, then the business data under ybmapMessage,
                    // then the map entries. put replaces existing keys, so a map entry named
                    // channelCode would override "01". A null map throws and ends in the 999999
                    // failure path.
                    jsonParams.put("ybmapMessage", commonBean.getBusinessData());
                    Map<String, String> map = commonBean.getMap();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        jsonParams.put(entry.getKey(), entry.getValue());
                    }
                    LogUtils.getInstance().e("methodName" + commonBean.getMethodName());
                    // The whole parameter object becomes one string via SM2Utils.encryptString and
                    // travels in the allparams field of the request object.
                    String str = SM2Utils.encryptString(jsonParams.toJSONString());
                    postReq.allparams = str;
                    //动态Calss类
                    Class c = api.getClass();
                    // getMethod needs a public Api method with that name whose single parameter
                    // type is exactly postReq's runtime class. A mismatch throws
                    // NoSuchMethodException and ends in the failure path; the return value is cast
                    // to String.
                    Method method = c.getMethod(commonBean.getMethodName(), postReq.getClass());
                    String results = (String) method.invoke(api, postReq);
                    BaseMpaasBean baseMpaasBean = new BaseMpaasBean();
                    // The raw reply is read as a BaseMpaasBean. Only its allmsg field is kept and
                    // passed through SM2Utils.decryptStr to get the business JSON.
                    baseMpaasBean = GsonUtils.stringToObject(results, baseMpaasBean);
                    results = baseMpaasBean.getAllmsg();
                    results = SM2Utils.decryptStr(results);
                    final String finalResult = results;
                    LogUtils.getInstance().e("TAG======", finalResult);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty decoded reply, null or "", fails with 999999 without being
                            // parsed.
                            if (TextUtils.isEmpty(finalResult)) {
                                //通过mHandler更新ui
                                if (bean instanceof LoginBean) {
                                    AppUserInfo.getInstance().setLoginJson("");
                                }
                                bean.setRecode("999999");
                                bean.setMsg("数据获取失败！");
                                mpaasHttpCallBack.failCb(bean);
                            } else {
                                // Parsed with GsonUtils.stringToObject using the caller's bean;
                                // the branch below is chosen by recode.
                                HttpReslut httpReslut = GsonUtils.stringToObject(finalResult, bean);
                                // Only "000000" counts as success; for a LoginBean the full
                                // decoded JSON is stored as the login JSON.
                                if ("000000".equals(httpReslut.getRecode())) {
                                    if (bean instanceof LoginBean) {
                                        AppUserInfo.getInstance().setLoginJson(finalResult);
                                    }
                                    mpaasHttpCallBack.successCb(httpReslut);
                                } else if ("P1999998".equals(httpReslut.getRecode())) {
                                    if (bean instanceof LoginBean) {
                                        AppUserInfo.getInstance().setLoginJson("");
                                    }
                                    mpaasHttpCallBack.failCb(httpReslut);
                                    Intent intent = new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext(),
                                            LoginActivity.class);
                                    // Started from the application context, so it needs a new task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(intent);
                                } else {
                                    // Any other recode, including null, is a plain failure.
                                    if (bean instanceof LoginBean) {
                                        AppUserInfo.getInstance().setLoginJson("");
                                    }
                                    mpaasHttpCallBack.failCb(httpReslut);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bean instanceof LoginBean) {
                                AppUserInfo.getInstance().setLoginJson("");
                            }
                            bean.setRecode("999999");
                            // The message joins getCause(), getMessage() and
                            // getLocalizedMessage(), so it holds the text "null" wherever one of
                            // them is null.
                            bean.setMsg(e.getCause() + e.getMessage() + e.getLocalizedMessage());
                            mpaasHttpCallBack.failCb(bean);
                        }
                    });

                }
            }
        }, bindingType);
    }
    /**
     * Builds the fields shared by every request and records the timestamp in timesign. A null or
     * empty uid is sent as an empty __openid. authorization is added only when the stored user has
     * a non-empty one; otherwise the key is absent. businessSeq comes from UserUtils.getUUid on
     * each call.
     */
    public JSONObject getCommonParams(String uid) {
        timesign = TimeUtils.getNowYMDHMSTime();
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        // 使用SM2加密
        String checkType = "sm";
        String plat = "";
        String state = "app";
        String deviceId = PhotoUtils.getDeviceId(LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                getApplicationContext());
        String versionName = PhotoUtils.getVersionName();
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("cityId", OfflineUtils.CITY_ID);
        jsonParams.put("channelCode", CHANNEL_CODE);
        jsonParams.put("businessSeq", UserUtils.getUUid());
        jsonParams.put("__checkType", checkType);
        jsonParams.put("plat", plat);
        jsonParams.put("appid", APP_ID);
        jsonParams.put("state", state);
        if (!TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            jsonParams.put("authorization", AppUserInfo.getInstance().getAppUserBean().getAuthorization());
        }
        jsonParams.put("__openid", uid);
        jsonParams.put("__timestamp", timesign);
        // deviceType is always "2"; deviceToken and currenVersion come from PhotoUtils.
        jsonParams.put("deviceType", "2");
        jsonParams.put("deviceToken", deviceId);
        jsonParams.put("currenVersion", versionName);
        return jsonParams;
    }


    /**
     * Joins the five values in a fixed order into key=value pairs. For example, uid "u1", timesign
     * "T", deviceType "2", deviceToken "d" and currenVersion "1.0" give
     * __timestamp=T&__openid=u1&deviceType=2&deviceToken=d&currenVersion=1.0.
     */
    private static String getSignValue(String uid, String timesign, String deviceType,
                                       String deviceToken, String currenVersion) {
        return "__timestamp=" + timesign + "&__openid=" + uid
                + "&deviceType=" + deviceType + "&deviceToken=" + deviceToken
                + "&currenVersion=" + currenVersion;
    }

    /**
     * 请求公参传递的参数
     *
     * @return 请求公参传递的参数
     */
    private static String getParaValue() {
        // The same five names, in the same order as the pairs built by getSignValue.
        return "__timestamp,__openid,deviceType,deviceToken,currenVersion";
    }

    /**
     * Callers choose M as the bean type they pass to getInstance; both methods are called on the
     * main thread.
     */
    public interface MpaasHttpCallBack<M extends HttpReslut> {
        void successCb(M result);

        void failCb(M httpReslut);
    }

    private Api api;
}
