/*
 * Bridges calls from H5 pages to native app features: login check, cached user data, face check,
 * card photo OCR, map choice, PDF download, phone update and news sharing. onPrepare registers the
 * action names, and interceptEvent and handleEvent both branch on the action name, ignoring case.
 * Each branch either answers the page at once with a JSON result whose "recode" is "0", or stores
 * the bridge context so a later activity or upload can answer. The AppUserInfo singleton holds
 * most shared state, while mContext, filePath and filename carry over from one download call to
 * the next. Both dispatch methods return false for any action they do not branch on.
 */
package com.rensatix.huaiangjj.hsjsapi;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5ActivityResultManager;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.api.OnH5ActivityResult;
import com.rensatix.huaiangjj.App;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.activity.FaceCheckActivity;
import com.rensatix.huaiangjj.activity.NewsShareActivity;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.MapListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.JsonRootBean;
import com.rensatix.huaiangjj.utils.DonwloadSavePdfUtils;
import com.rensatix.huaiangjj.utils.FaceUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.MapUtils;
import com.rensatix.huaiangjj.utils.OcrUtils;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;
import com.rensatix.huaiangjj.view.AUCustomMapSelectDialog;
import com.wildma.idcardcamera.camera.IDCardCamera;

import java.util.ArrayList;
import java.util.List;

public class MyJSApiPlugin extends H5SimplePlugin {
    /**
     * Action names the page can call. A name reaches the dispatch methods only if onPrepare adds
     * it to the event filter.
     */
    private static final String API_1 = "needlogin";//登录判断
    private static final String API_2 = "writedata";
    private static final String API_3 = "readdata";//获取缓存数据
    private static final String API_4 = "face";//人脸采集接口
    private static final String API_5 = "sfrz";//身份认证接口

    private static final String API_6 = "zcwritedata";
    private static final String API_7 = "zcreaddata";

    private static final String API_8 = "aesencrypt";//AES加密接口
    private static final String API_9 = "saveimage";//保存图片接口

    //sm2密钥拉取接口
    private static final String API_10 = "pullsecretkey";
    //grzh
    private static final String API_11 = "pullgrzh";

    //地图
    private static final String API_12 = "map";
    //上传身份证
    private static final String API_13 = "ocr";
    //拉取多套人脸接口
    private static final String API_14 = "refdifface";
    //更换绑定手机号
    private static final String API_15 = "changeLoginPhone";
    //下载pdf
    private static final String API_16 = "downloadFile";


    //分享资讯
    private static final String API_17 = "shareDetailsNews";
    /**
     * Bridge context of the latest PDF download request. It is public and static, so it can be
     * read without an instance, and each download call overwrites it.
     */
    public static H5BridgeContext mContext;
    /**
     * Path and name of the last PDF request. interceptEvent resets both on every download call,
     * but handleEvent does not, so there a missing key keeps the value from an earlier call.
     */
    String filePath = "", filename = "";

    @Override
    public void onPrepare(H5EventFilter eventFilter) {
        super.onPrepare(eventFilter);

        //注册H5调用的接口
        eventFilter.addAction(API_1);
        eventFilter.addAction(API_2);
        eventFilter.addAction(API_3);
        eventFilter.addAction(API_4);
        eventFilter.addAction(API_5);
        eventFilter.addAction(API_6);
        eventFilter.addAction(API_7);

        eventFilter.addAction(API_8);
        eventFilter.addAction(API_9);

        eventFilter.addAction(API_10);
        eventFilter.addAction(API_11);

        eventFilter.addAction(API_12);
        eventFilter.addAction(API_13);
        eventFilter.addAction(API_14);
        eventFilter.addAction(API_15);

        eventFilter.addAction(API_16);

        eventFilter.addAction(API_17);
        // Neither dispatch method matches this action, so both return false for it.
        eventFilter.addAction("h5PageShouldLoadUrl");
    }

    @Override
    public boolean interceptEvent(H5Event event, final H5BridgeContext context) {

        String action = event.getAction();
        if (API_1.equalsIgnoreCase(action)) {
            JSONObject param = event.getParam();
            // A missing "type" becomes "", which leads to the normal token check below rather than
            // the forced logout.
            String type = param.containsKey("type") ? param.getString("type") : "";
            /**清除登录token*/
            if ("1".equals(type)) {

                App.cleanLoginState();
                // The start goes through the application context, not an activity, so the intent
                // carries FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
                // non-activity context.
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            // With no authorization token, the user is logged out and sent to login. The context
            // is kept in AppUserInfo so the login flow can answer the page later. With a token,
            // the page gets recode "0" at once.
            if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {/**清除登录token*/
                App.cleanLoginState();
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AppUserInfo.getInstance().setLoginH5BridgeContext(context);
            } else {
                JSONObject result = new JSONObject();
                result.put("recode", "0");
                context.sendBridgeResult(result);
            }

            return true;
        } else if (API_3.equalsIgnoreCase(action)) {
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            // getData already returns serialized JSON, so "data" holds a string that the page must
            // parse again.
            result.put("data", getData());
            context.sendBridgeResult(result);
            return true;
        } else if (API_4.equalsIgnoreCase(action)) {//face
            // judgeFace sends no result here. The page is answered later through the context
            // stored in AppUserInfo.
            judgeFace(event, context);
            return true;
        } else if (API_10.equalsIgnoreCase(action)) {
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("prik", SM2Utils.H5SECRETKEY);
            jsonObject.put("pubk", SM2Utils.H5PUBKEY);
            result.put("data", jsonObject.toJSONString());
            context.sendBridgeResult(result);
            return true;
        } else if (API_11.equalsIgnoreCase(action)) {
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            JSONObject jsonObject = new JSONObject();
            // The account value is wrapped in its own JSON string under "data", the same shape as
            // the key reply above.
            jsonObject.put("grzh", AppUserInfo.getInstance().getGrzh());
            result.put("data", jsonObject.toJSONString());
            context.sendBridgeResult(result);
            return true;
        } else if (API_12.equalsIgnoreCase(action)) {

            JSONObject param = event.getParam();
            //这里返回了当前已安装的所有地图app
            List<MapListBean> list = new ArrayList<>();
            if (MapUtils.isAppInstalled("com.autonavi.minimap")) {
                list.add(new MapListBean("高德", R.mipmap.icon_gddt));
            }
            if (MapUtils.isAppInstalled("com.baidu.BaiduMap")) {
                list.add(new MapListBean("百度", R.mipmap.icon_bddt));
            }
            if (MapUtils.isAppInstalled("com.tencent.map")) {
                list.add(new MapListBean("腾讯", R.mipmap.icon_txdt));
            }

            // With no map app installed, only a toast is shown, and the page gets no bridge
            // result.
            if (list.size() == 0) {
                ToastUtils.showShort("请安装相关地图App");
                return true;
            }
            // The dialog is built on the current top activity. Latitude and longitude are passed
            // on as raw strings, null if the page omitted them.
            AUCustomMapSelectDialog mapSelectDialog = new AUCustomMapSelectDialog(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get());
            mapSelectDialog.initData(list, param.getString("latitude"), param.getString("longitude"));
            mapSelectDialog.showAuListDialog();
            return true;
        } else if (API_13.equalsIgnoreCase(action)) {
            JSONObject param = event.getParam();
            String cardType = param.getString("cardType");
            String ocrType = param.getString("ocrType");
            String ocrPara = param.getString("ocrPara");
            String ocrUrl = param.getString("ocrUrl");
            // The OCR settings and the bridge context go into the singleton before the camera
            // opens, because the upload that runs after the photo reads them there.
            AppUserInfo.getInstance().setOcrType(ocrType);
            AppUserInfo.getInstance().setOcrPara(ocrPara);
            AppUserInfo.getInstance().setOcrUrl(ocrUrl);
            AppUserInfo.getInstance().setCardType(cardType);
            AppUserInfo.getInstance().setOrcH5BridgeContext(context);
            // The photo comes back to the page's screen and goes on to the OCR upload, which
            // answers the page.
            final OnH5ActivityResult ocrResult = new OnH5ActivityResult() {
                @Override
                public void onGetResult(int requestCode, int resultCode, Intent intent) {
                    // The listener removes itself first, so one registration handles at most one
                    // activity result.
                    H5ActivityResultManager.getInstance().remove(this);
                    String path = IDCardCamera.getImagePath(intent);
                    // A cancelled capture or an empty image path ends here, and the page receives
                    // nothing.
                    if (resultCode == IDCardCamera.RESULT_CODE && !TextUtils.isEmpty(path)) {
                        new OcrUtils().uploadOcr(context.getActivity(), path, requestCode, "");
                    }
                }
            };
            H5ActivityResultManager.getInstance().put(ocrResult);
            // The card type picks the camera mode. "bankfront" and "bankback" use mode 6,
            // "idcardcountry" uses 3, and "idcardperson" uses 4. A null or unknown type matches
            // none of these.
            if ("bankfront".equals(AppUserInfo.getInstance().getCardType())
                    || "bankback".equals(AppUserInfo.getInstance().getCardType())) {
                IDCardCamera.create(context.getActivity()).openCamera(6);
            } else if ("idcardcountry".equals(AppUserInfo.getInstance().getCardType())) {
                IDCardCamera.create(context.getActivity()).openCamera(3);
            } else if ("idcardperson".equals(AppUserInfo.getInstance().getCardType())) {
                IDCardCamera.create(context.getActivity()).openCamera(4);
            } else {
                // For an unknown card type, the listener registered above is removed again so it
                // cannot catch an unrelated result. The page then gets INVALID_PARAM.
                H5ActivityResultManager.getInstance().remove(ocrResult);
                context.sendError(event, H5Event.Error.INVALID_PARAM);
            }
            return true;
        } else if (API_14.equalsIgnoreCase(action)) {
            // pullDifFace only refreshes the stored menu data, and the page gets no bridge result
            // for this action.
            pullDifFace();
            return true;
        } else if (API_15.equalsIgnoreCase(action)) {
            changeMobile(event, context);
            return true;
        } else if (API_16.equalsIgnoreCase(action)) {
            //直接下载pdf
            mContext = context;
            // Clearing both fields first means values from an earlier download cannot leak into
            // this one when a key is missing.
            filePath = "";
            filename = "";
            JSONObject param = event.getParam();
            if (param.containsKey("filePath")) {
                filePath = param.getString("filePath");
            }
            if (param.containsKey("fileName")) {
                filename = param.getString("fileName");
            }
            // An empty or missing path does nothing, and no reply is sent to the page.
            if (!TextUtils.isEmpty(filePath)) {
                savePdf(filePath, filename);
            }
            return true;
        } else if (API_17.equalsIgnoreCase(action)) {
            share(event, context);
            return true;
        }
        // Any action not matched above, including registered ones with no branch, is left
        // unhandled.
        return false;
    }

    /**
     * Branches on the same actions as interceptEvent. It differs in map selection, OCR camera
     * handling and download parameters.
     */
    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if (API_1.equalsIgnoreCase(action)) {
            JSONObject param = event.getParam();
            String type = param.containsKey("type") ? param.getString("type") : "";
            /**清除登录token*/
            if ("1".equals(type)) {

                App.cleanLoginState();
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext(), LoginActivity.class));
                return true;
            }

            if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                /**清除登录token*/
                App.cleanLoginState();
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext(), LoginActivity.class));
                AppUserInfo.getInstance().setLoginH5BridgeContext(context);
            } else {
                JSONObject result = new JSONObject();
                result.put("recode", "0");
                context.sendBridgeResult(result);
            }

            return true;
        } else if (API_3.equalsIgnoreCase(action)) {
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            result.put("data", getData());
            context.sendBridgeResult(result);
            return true;
        } else if (API_4.equalsIgnoreCase(action)) {
            judgeFace(event, context);
            return true;
        } else if (API_10.equalsIgnoreCase(action)) {//密钥拉取接口
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("prik", SM2Utils.H5SECRETKEY);
            jsonObject.put("pubk", SM2Utils.H5PUBKEY);
            result.put("data", jsonObject.toJSONString());
            context.sendBridgeResult(result);
            return true;
        } else if (API_11.equalsIgnoreCase(action)) {
            JSONObject result = new JSONObject();
            result.put("recode", "0");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("grzh", AppUserInfo.getInstance().getGrzh());
            result.put("data", jsonObject.toJSONString());
            context.sendBridgeResult(result);
            return true;
        } else if (API_12.equalsIgnoreCase(action)) {
            JSONObject param = event.getParam();
            //这里只取第一个已安装的地图app
            List<MapListBean> list = new ArrayList<>();
            // This else-if chain stops at the first installed app in the fixed order, so the
            // dialog always lists exactly one entry.
            if (MapUtils.isAppInstalled("com.autonavi.minimap")) {
                list.add(new MapListBean("高德", R.mipmap.icon_gddt));
            } else if (MapUtils.isAppInstalled("com.baidu.BaiduMap")) {
                list.add(new MapListBean("百度", R.mipmap.icon_bddt));
            } else if (MapUtils.isAppInstalled("com.tencent.map")) {
                list.add(new MapListBean("腾讯", R.mipmap.icon_txdt));
            }
            if (list.size() == 0) {
                ToastUtils.showShort("请安装相关地图App");
                return true;
            }
            AUCustomMapSelectDialog mapSelectDialog = new AUCustomMapSelectDialog(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get());
            mapSelectDialog.initData(list, param.getString("latitude"), param.getString("longitude"));
            mapSelectDialog.showAuListDialog();
            return true;
        } else if (API_13.equalsIgnoreCase(action)) {
            JSONObject param = event.getParam();

            String cardType = param.getString("cardType");
            String ocrType = param.getString("ocrType");
            String ocrPara = param.getString("ocrPara");
            String ocrUrl = param.getString("ocrUrl");

            //身份证扫描
            AppUserInfo.getInstance().setOcrType(ocrType);
            AppUserInfo.getInstance().setOcrPara(ocrPara);
            AppUserInfo.getInstance().setOcrUrl(ocrUrl);
            AppUserInfo.getInstance().setCardType(cardType);
            AppUserInfo.getInstance().setOrcH5BridgeContext(context);
            // No result listener is registered here, and every card type opens camera mode 1. The
            // card type is still stored for the later upload.
            IDCardCamera.create(context.getActivity()).openCamera(1);
            return true;
        } else if (API_14.equalsIgnoreCase(action)) {
            pullDifFace();
            return true;
        } else if (API_15.equalsIgnoreCase(action)) {
            changeMobile(event, context);
            return true;
        } else if (API_16.equalsIgnoreCase(action)) {
            //直接下载pdf
            mContext = context;
            JSONObject param = event.getParam();
            // Unlike interceptEvent, the fields are not reset first, and the name is read from
            // "funcName" instead of "fileName".
            if (param.containsKey("filePath")) {
                filePath = param.getString("filePath");
            }
            if (param.containsKey("funcName")) {
                filename = param.getString("funcName");
            }
            if (!TextUtils.isEmpty(filePath)) {
                savePdf(filePath, filename);
            } else {
                // A missing path shows a toast, and no bridge result is sent.
                ToastUtils.showLong("上传图片失败");
            }
            return true;
        } else if (API_17.equalsIgnoreCase(action)) {
            share(event, context);
            return true;
        }
        return false;
    }

    /**
     * Hands the download to DonwloadSavePdfUtils with the launcher application context. Nothing
     * here replies to the page.
     */
    private void savePdf(String pdfpath, String fileName) {
        DonwloadSavePdfUtils.donwloadPdg(LauncherApplicationAgent.getInstance().getApplicationContext(),
                pdfpath, fileName);
    }

    /**
     * Requests the face menu set for the current user, using the top activity, the business menu
     * list, dwhth, grzh and credential number. On success the returned root bean is stored in
     * AppUserInfo. On failure it is set to null, so an older menu set is not kept.
     */
    private void pullDifFace() {
        FaceUtils faceUtils = new FaceUtils();
        // This getter chain dereferences the user bean, its data and its business object directly,
        // so any of them being null throws a NullPointerException before the request starts.
        faceUtils.pullFaceMenus(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get(),
                AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getMenuList(), AppUserInfo.getInstance().getDwhth(), AppUserInfo.getInstance().getGrzh(),
                AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum(), new FaceUtils.MenusListener() {
                    @Override
                    public void faceMenuListSuccess(JsonRootBean jsonRootBean) {
                        AppUserInfo.getInstance().setMenuRootBean(jsonRootBean);
                    }

                    @Override
                    public void faceMenuListFail(String error) {
                        AppUserInfo.getInstance().setMenuRootBean(null);
                    }
                });
    }

    /**
     * Updates only the in-memory business bean with the page's "phone" value, null if absent, and
     * replies recode "0" without checking it. getData later uses this mobile when the cached login
     * JSON has none.
     */
    private void changeMobile(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();
        String phone = param.getString("phone");
        AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().setMobile(phone);
        JSONObject result = new JSONObject();
        result.put("recode", "0");
        context.sendBridgeResult(result);
    }

    /**
     * The context is stored before FaceCheckActivity starts so that activity's outcome can be sent
     * back to the page. The certinum and accname extras are null when the page omits them, because
     * fastjson's getString returns null for a missing key.
     */
    private void judgeFace(H5Event event, H5BridgeContext context) {
        AppUserInfo.getInstance().setCheckFaceH5BridegeContext(context);
        Intent faceIntent = new Intent(context.getActivity(), FaceCheckActivity.class);
        JSONObject param = event.getParam();
        String certinum = param.getString("certinum");
        String accname = param.getString("accname");
        faceIntent.putExtra("certinum", certinum);
        faceIntent.putExtra("accname", accname);
        context.getActivity().startActivity(faceIntent);
    }

    /**
     * 分享资讯
     */
    private void share(H5Event event, H5BridgeContext context) {
        // Opens the news share screen with the page's title and URL as extras. The page gets no
        // bridge result for this action.
        Intent faceIntent = new Intent(context.getActivity(), NewsShareActivity.class);
        JSONObject param = event.getParam();
        String newstitle = param.getString("newsTitle");
        String newsurl = param.getString("newsUrl");
        faceIntent.putExtra("newsTitle", newstitle);
        faceIntent.putExtra("newsUrl", newsurl);
        context.getActivity().startActivity(faceIntent);
    }

    /**
     * Builds the JSON string returned to pages for "readdata". It adds the business block from the
     * cached login JSON, then certinum, the device id, the authorization token, grzh and dwhth.
     * dwhth is stored under the key "dkhth".
     */
    public static String getData() {
        JSONObject param = new JSONObject();
        if (!TextUtils.isEmpty(AppUserInfo.getInstance().getLoginJson())) {
            // Parsing runs only when a cached login JSON exists. Without "data" or "business" in
            // it, no "business" key is added.
            JSONObject jsonObject = JSONObject.parseObject(AppUserInfo.getInstance().getLoginJson());
            if (jsonObject.containsKey("data")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                if (jsonObject1.containsKey("business")) {
                    LoginBean.DataBean.BusinessBean businessBean = GsonUtils.stringToObject(jsonObject1.getString("business"), new LoginBean.DataBean.BusinessBean());
                    // Example: if the cached business has an empty mobile and changeLoginPhone has
                    // set one in memory, the cached block is parsed, given that mobile and
                    // serialized again. In every other case the cached business string is passed
                    // through unchanged.
                    if (TextUtils.isEmpty(businessBean.getMobile()) && !TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getMobile())) {
                        businessBean.setMobile(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getMobile());
                        param.put("business", GsonUtils.objectToString(businessBean));
                    } else {
                        param.put("business", jsonObject1.getString("business"));
                    }

                }
            }
        }
        // certinum is added only when the in-memory bean has both data and business.
        if (AppUserInfo.getInstance().getAppUserBean().getData() != null && AppUserInfo.getInstance().getAppUserBean().getData().getBusiness() != null) {
            param.put("certinum", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum());
        }
        param.put("deviceToken", PhotoUtils.getDeviceId(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext()));
        // fastjson's default serialization leaves keys with null values out of the string, so a
        // missing token, grzh or dwhth produces no key at all.
        param.put("__token", AppUserInfo.getInstance().getAppUserBean().getAuthorization());
        param.put("grzh", AppUserInfo.getInstance().getGrzh());
        param.put("dkhth", AppUserInfo.getInstance().getDwhth());
        return param.toJSONString();
    }

}
