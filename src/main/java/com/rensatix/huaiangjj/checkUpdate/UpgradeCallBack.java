/*
 * Receives mPaaS version-check events and turns them into UI on a BaseActivity. Each event logs
 * through the trace logger and fetches the activity from a weak reference. If the activity is
 * still alive, the event posts its work to the UI thread, so dialogs and toasts run on the main
 * thread. Only three events act: an up-to-date result shows feedback, an already downloaded
 * package leads to the install dialog, and an available upgrade leads to the download dialog, with
 * both dialogs supplied by BaseActivity.
 */
package com.rensatix.huaiangjj.checkUpdate;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.antui.R;
import com.alipay.mobile.antui.basic.AUToast;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.rensatix.huaiangjj.BaseActivity;

import java.lang.ref.WeakReference;

public class UpgradeCallBack implements MPaaSCheckVersionService.MPaaSCheckCallBack {

    private static final String TAG = "UpgradeCallBack";

    /**
     * Weak so that a pending check does not keep a closed activity in memory; every callback skips
     * its work once the activity has been collected.
     */
    private WeakReference<BaseActivity> mContext= null;

    /**
     * Empty means a silent check with no up-to-date message; any other value, including null,
     * enables that message.
     */
    private String mType = "";

    /**
     * Optional hook that replaces the default up-to-date toast when it is not null.
     */
    private NoVersionUp noVersionUp;

    /**
     * 由于升级过程需要 需要使用base activity提供的升级视图控制方法，因此需要该字段
     * @param baseActivity
     * @param mType
     * @param noVersionUp
     */
    public UpgradeCallBack(BaseActivity baseActivity,String mType,NoVersionUp noVersionUp) {
        this.mContext = new WeakReference<BaseActivity>(baseActivity);
        this.mType = mType;
        this.noVersionUp = noVersionUp;

    }
    @Override
    public void startCheck() {
        LoggerFactory.getTraceLogger().debug(TAG, "startCheck");
        BaseActivity baseActivity = mContext.get();
        if (baseActivity!=null){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void isUpdating() {
        LoggerFactory.getTraceLogger().debug(TAG, "isUpdating");
        BaseActivity baseActivity = mContext.get();
        if (baseActivity!=null){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onException(Throwable throwable) {
        LoggerFactory.getTraceLogger().error(TAG, "onException: " + throwable.getMessage());
        final BaseActivity baseActivity = mContext.get();;
        if (baseActivity!=null){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //TODO:添加联网失败的提示
                }
            });
        }

    }

    @Override
    public void dealDataInValid(Activity activity, ClientUpgradeRes clientUpgradeRes) {
        LoggerFactory.getTraceLogger().debug(TAG, "dealDataInValid");
        final BaseActivity baseActivity = mContext.get();
        if (baseActivity!=null){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void dealHasNoNewVersion(Activity activity, ClientUpgradeRes clientUpgradeRes) {
        LoggerFactory.getTraceLogger().debug(TAG, "dealHasNoNewVersion");
        // Declared final so the anonymous Runnable can capture it.
        final BaseActivity upgradeActivity = mContext.get();
        if (upgradeActivity!=null){
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //只有指定了升级类型时才提示无新版本
                    if(!"".equals(mType)) {

                        if (noVersionUp != null) {
                            noVersionUp.noVersionUp();
                        } else {
                            // The tick icon comes from the AntUI resources imported as R, while
                            // the message string is the app's own, hence its fully qualified name.
                            AUToast.makeToast(upgradeActivity, R.drawable.toast_ok,
                                    upgradeActivity.getString(com.rensatix.huaiangjj.R.string.has_no_new_version), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }

    }

    @Override
    public void alreadyDownloaded(Activity activity, final ClientUpgradeRes clientUpgradeRes, final boolean b) {
        LoggerFactory.getTraceLogger().debug(TAG, "alreadyDownloaded");
        final BaseActivity upgradeActivity = mContext.get();
        if (upgradeActivity!=null){
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //已下载，弹出安装提示
                    String apkFilePath = UpdatePackageManager.getInstance().getUpgradeApkFilePath(clientUpgradeRes.upgradeVersion);
                    // The APK path is looked up from UpdatePackageManager by the response's
                    // upgradeVersion, and the flag b is passed through unchanged.
                    upgradeActivity.showInstallDialog(apkFilePath, b);


                }
            });
        }
    }

    @Override
    public void showUpgradeDialog(Activity activity, final ClientUpgradeRes clientUpgradeRes, final boolean b) {
        LoggerFactory.getTraceLogger().debug(TAG, "showUpgradeDialog");
        final BaseActivity upgradeActivity = mContext.get();
        if (upgradeActivity!=null){
            // The activity receives the whole response to build its download dialog.
            upgradeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //弹出下载提示，下载  || 取消
                    upgradeActivity.showDownloadDialog(clientUpgradeRes);
                }
            });
        }
    }

    @Override
    public void onLimit(Activity activity, ClientUpgradeRes clientUpgradeRes, String errCode) {
        LoggerFactory.getTraceLogger().debug(TAG, "onLimit: " + errCode);
        BaseActivity baseActivity = mContext.get();
        if (baseActivity!=null){
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Single-method hook called on the UI thread when a check with a non-empty type finds no newer
     * version.
     */
    public interface NoVersionUp{
        void noVersionUp();
    }

}
