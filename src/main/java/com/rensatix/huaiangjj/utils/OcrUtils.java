/*
 * Compresses a photo for OCR, encodes it as Base64 inside a nested request bean, uploads it to the
 * OCR address held by AppUserInfo and reports the outcome. uploadOcr runs on the UI thread to show
 * the loading dialog and start Luban compression. Its success listener hands the compressed file
 * to loadPic, which builds and sends the request from a background thread. Photo types 1, 2 and 5
 * deliver the result to the registered OcrUtilsCallBack; every other type answers the H5 bridge
 * context stored in AppUserInfo and finishes the calling Activity. Both stages share one loading
 * dialog, which is dismissed on every outcome.
 */
package com.rensatix.huaiangjj.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.dao.OcrBeans;
import com.rensatix.huaiangjj.dao.OcrParaBean;
import com.rensatix.huaiangjj.dao.UpLoadFileBean;
import com.rensatix.huaiangjj.utils.selfnet.ApiException;
import com.rensatix.huaiangjj.utils.selfnet.AssembleUrlUtils;
import com.rensatix.huaiangjj.utils.selfnet.RetrofitUtils;
import com.rensatix.huaiangjj.utils.selfnet.RxSubscriber;
import com.rensatix.huaiangjj.utils.selfnet.RxTransformer;
import com.rensatix.huaiangjj.utils.selfnet.ServerResponseFunc;
import com.rensatix.huaiangjj.view.LoadingDialog;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OcrUtils {
    /**
     * Receives the parsed upload for photo types 1, 2 and 5; if it is null when such a result
     * arrives, the result is dropped.
     */
    private OcrUtilsCallBack ocrUtilsCallBack;
    /**
     * Created lazily on the first show and reused by later uploads through the same instance, so
     * each dismiss hides the dialog that the last show opened.
     */
    private LoadingDialog mLoadingView;

    public OcrUtilsCallBack getOcrUtilsCallBack() {
        return ocrUtilsCallBack;
    }

    public void setOcrUtilsCallBack(OcrUtilsCallBack ocrUtilsCallBack) {
        this.ocrUtilsCallBack = ocrUtilsCallBack;
    }

    //显示ProgressBar
    protected void showLoadingBaseDialog(Context context) {
        // The dialog is bound to the first context passed in, and later calls with another context
        // still reuse it.
        if (mLoadingView == null) {
            mLoadingView = new LoadingDialog(context);
        }

        if (mLoadingView != null) {
            mLoadingView.showLoadingDialog();
        }
    }

    //隐藏ProgressBar
    protected void dismissLoadingBaseDialog() {
        if (mLoadingView != null) {
            mLoadingView.dismissLoadingDialog();
        }
    }

    /**
     * context is cast to Activity, so it must be one; path is the source image, photoType decides
     * how the result is reported, and idcardNum is passed into the request bean.
     */
    public void uploadOcr(Context context, String path, int photoType, String idcardNum) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown before compression starts and dismissed only in the error and upload
                // callbacks, so it stays up through both stages.
                showLoadingBaseDialog(context);
                Luban
                        .with(context)
                        .load(path)
                        .ignoreBy(500)
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Empty paths and GIF files are excluded from compression; the
                                // check uses the lower-cased path, so ".GIF" is excluded too.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The upload continues from the absolute path of the file Luban
                                // hands back.
                                loadPic(context, file.getAbsolutePath(), photoType, idcardNum);
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoadingBaseDialog();
                                ToastUtils.showShort(e.getMessage());
                                // Same routing as the upload callbacks: types 1, 2 and 5 get only
                                // the toast, while all other types tell the bridge page with
                                // recode "1" and empty data and then close the Activity.
                                if (photoType != 5 && photoType != 2 && photoType != 1) {
                                    H5BridgeContext h5BridgeContext = AppUserInfo.getInstance().getOrcH5BridgeContext();
                                    if (h5BridgeContext != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("recode", "1");
                                        jsonObject.put("data", "");
                                        h5BridgeContext.sendBridgeResult(jsonObject);
                                    }
                                    if (context != null && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        }).launch();
            }
        });
    }

    /**
     * Runs on a new thread because decoding, re-encoding and Base64 work on a full image would
     * otherwise block the UI thread.
     */
    private void loadPic(Context context, String path, int photoType, String idcardNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> photoMap = new HashMap<>();

                OcrBeans ocrBeans = new OcrBeans();
                OcrBeans.DataBeanX.PlatBean.OcrBean.DataBean mDataBean = new OcrBeans.DataBeanX.PlatBean.OcrBean.DataBean();
                OcrParaBean ocrParaBean = new OcrParaBean();
                // With no stored OCR parameters the default OcrParaBean is used, so its getters
                // supply whatever defaults it holds.
                if (!TextUtils.isEmpty(AppUserInfo.getInstance().getOcrPara())) {
                    ocrParaBean = GsonUtils.stringToObject(AppUserInfo.getInstance().getOcrPara(), ocrParaBean);
                }

                mDataBean.setClbm(ocrParaBean.getClbm());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Re-encodes the decoded image at JPEG quality 100 whatever its source format was,
                // so the uploaded bytes are JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                ArrayList<String> image64List = new ArrayList<>();
                // The request carries a list of images, but only this one entry is added.
                image64List.add(Base64Encoder.encode(bytes));
                mDataBean.setImage64(image64List);

                List<OcrBeans.DataBeanX.PlatBean.OcrBean.DataBean> dataBeanList = new ArrayList<>();
                dataBeanList.add(mDataBean);
                // The nesting mirrors the request JSON: data holds a common part with the city id
                // and a plat part whose ocr entry holds ywflbm, ywqd and the single data bean.
                ocrBeans.setData(new OcrBeans.DataBeanX(new OcrBeans.DataBeanX.CommonBean(ocrParaBean.getCityId()),
                        new OcrBeans.DataBeanX.PlatBean(new OcrBeans.DataBeanX.PlatBean.OcrBean(ocrParaBean.getYwflbm(),
                                ocrParaBean.getYwqd(),dataBeanList))));

                // The whole request bean is sent as one JSON string under this key, alongside the
                // OCR type taken from AppUserInfo.
                photoMap.put("ybmapMessage", GsonUtils.objectToString(ocrBeans));
                photoMap.put("ocrtype", AppUserInfo.getInstance().getOcrType());

                JSONObject jsonObject = new JSONObject();
                // The second argument is the text of an empty JSON object; the payload travels in
                // photoMap.
                CommonBean commonBean = new CommonBean(idcardNum, jsonObject.toString(), photoMap);

                new RetrofitUtils().getInstance(commonBean)
                        .uploadFile(AssembleUrlUtils.assembleUrl(AppUserInfo.getInstance().getOcrUrl()))
                        .compose(RxTransformer.applySchedulers())
                        .map(new ServerResponseFunc<>())
                        .subscribe(new RxSubscriber<UpLoadFileBean>() {
                            @Override
                            protected void onFail(ApiException e) {
                                dismissLoadingBaseDialog();
                                ToastUtils.showShort(e.message);
                                // Failure keeps the same split as success, but the bridge receives
                                // recode "1" with empty data.
                                if (photoType != 5 && photoType != 2 && photoType != 1) {
                                    H5BridgeContext h5BridgeContext = AppUserInfo.getInstance().getOrcH5BridgeContext();
                                    if (h5BridgeContext != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("recode", "1");
                                        jsonObject.put("data", "");
                                        h5BridgeContext.sendBridgeResult(jsonObject);
                                    }
                                    if (context != null && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }

                            @Override
                            protected void onSuccess(UpLoadFileBean upLoadFileBean) {
                                dismissLoadingBaseDialog();
                                // Types 1, 2 and 5 return the bean to native code and leave the
                                // Activity open; the others answer the H5 page and close it.
                                if (photoType == 5 || photoType == 2 || photoType == 1) {
                                    if (ocrUtilsCallBack != null) {
                                        ocrUtilsCallBack.ocrCb(upLoadFileBean);
                                    }
                                } else {
                                    H5BridgeContext h5BridgeContext = AppUserInfo.getInstance().getOrcH5BridgeContext();
                                    if (h5BridgeContext != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("recode", "0");
                                        // A missing OCR result still counts as success: recode
                                        // stays "0" and data is an empty string.
                                        if (upLoadFileBean.getOcrResult() != null) {
                                            jsonObject.put("data", GsonUtils.objectToString(upLoadFileBean.getOcrResult()));
                                        } else {
                                            jsonObject.put("data", "");
                                        }
                                        h5BridgeContext.sendBridgeResult(jsonObject);
                                    }
                                    if (context != null && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }

                            @Override
                            protected void addDisposable(Disposable d) {

                            }
                        });
            }
        }).start();
    }

    /**
     * Implemented by callers that use photo types 1, 2 or 5; ocrCb runs from the upload's success
     * callback.
     */
    public interface OcrUtilsCallBack {
        void ocrCb(UpLoadFileBean upLoadFileBean);
    }

}
