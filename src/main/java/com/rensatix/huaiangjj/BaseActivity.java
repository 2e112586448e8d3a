/*
 * Base for the app's data-bound screens. onCreate sets a translucent status bar, inflates the
 * subclass layout into mRootView through DataBindingUtil, creates the loading dialog and then
 * calls initView, so mRootView is ready there. It also drives mPaaS client upgrade: checkUp starts
 * a version check through MPUpgrade with an UpgradeCallBack, and showDownloadDialog and
 * showInstallDialog present the prompts. The download progress dialog is shown, updated and
 * cancelled through public methods. onDestroy dismisses whichever dialogs were created.
 */
package com.rensatix.huaiangjj;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeForceExitCallback;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.antui.load.AULineProgressBar;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;
import com.rensatix.huaiangjj.checkUpdate.DownloadCallback;
import com.rensatix.huaiangjj.checkUpdate.UpgradeCallBack;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.view.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class BaseActivity<T extends ViewDataBinding> extends BaseFragmentActivity {

    /**
     * Binding for the layout from getContentView; it is set in onCreate before initView runs.
     */
    public T mRootView;
    /**
     * 用于展示正在加载数据的dialg，当加载返回时，就dismissLoadingBaseDialg
     */
    private LoadingDialog mLoadingView;

    /**
     * One MPUpgrade per activity. fixHuawei10 sets its force-exit callback in onCreate, and
     * checkUp and showDownloadDialog reuse the same object.
     */
    private MPUpgrade mMPUpgrade = new MPUpgrade();
    private AUNoticeDialog mDownloadDialog;
    private AUNoticeDialog mInstallDialog;
    private AUNoticeDialog mDownloadProgressDialog;
    private AULineProgressBar mDownloadProgressBar;


    /**
     * 真正的ID资源在子类中
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoUtils.translucentStatusBar(new WeakReference<>(this),
                true);//状态栏颜色
        mRootView = DataBindingUtil.setContentView(this, getContentView());
        mLoadingView = new LoadingDialog(this);
        initView(savedInstanceState);
        /**
         * 禁止升级时强制退出应用
         */
        fixHuawei10();
    }

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 设置正在加载数据时的dialog状态
     */
    protected void showLoadingBaseDialog() {
        // Creates the dialog lazily if it is missing, then shows it.
        if (mLoadingView == null)
            mLoadingView = new LoadingDialog(this);
        if (mLoadingView != null)
            mLoadingView.showLoadingDialog();
    }

    /**
     * 跳转到activity，带bundle
     *
     * @param cxt
     * @param clz
     */
    protected void goActivityBundle(Context cxt, Class<?> clz, Bundle data) {
        // cxt only supplies the Intent's context; the start itself goes through this activity.
        Intent intent = new Intent(cxt, clz);
        intent.putExtras(data);
        startActivity(intent);
    }

    protected void goActivityNoBundle(Context cxt, Class<?> clz) {
        Intent intent = new Intent(cxt, clz);
        startActivity(intent);
    }

    /**
     * 设置正在加载数据时的dialog状态
     */
    protected void dismissLoadingBaseDialog() {
        if (mLoadingView != null)
            mLoadingView.dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each upgrade dialog is null until it is first built, hence the checks. Dismissing here
        // keeps none attached to a destroyed activity.
        dismissLoadingBaseDialog();
        if (mDownloadDialog != null)
            mDownloadDialog.dismiss();
        if (mInstallDialog != null)
            mInstallDialog.dismiss();
        if (mDownloadProgressDialog != null)
            mDownloadProgressDialog.dismiss();
    }

    //------------------------------------------------------------------------------------------检查版本

    /**
     * 禁止升级时强制退出应用
     */
    private void fixHuawei10() {
        // needForceExit returns false, so MPUpgrade is told not to exit the app for a forced
        // upgrade, and doForceExit does nothing.
        mMPUpgrade.setForceExitCallback(new UpgradeForceExitCallback() {
            @Override
            public void doForceExit(boolean forceExit, MicroApplicationContext microAppContext) {

            }

            @Override
            public boolean needForceExit(boolean forceExit, MicroApplicationContext microAppContext) {
                return false;
            }
        });
    }

    /**
     * 检查更新
     */
    protected void checkUp() {
        /*设置升级回调，并调用 checkNewVersion 方法检查新版本*/
        mMPUpgrade.setUpgradeCallback(new UpgradeCallBack(this, "", null));
        /*升级检查间隔时间，-1 表示使用默认值*/
        mMPUpgrade.setIntervalTime(-1);
        // The callback and interval are set before checkNewVersion, so they apply to this check.
        mMPUpgrade.checkNewVersion(this);
    }

    /**
     * 安装 Dialog
     *
     * @param apkPath 本地 apk 路径
     * @param forced  是否强制升级
     */
    public void showInstallDialog(final String apkPath, boolean forced) {
        // When forced, the cancel text is empty, the last argument is false and the dialog cannot
        // be cancelled, so the back key cannot close it.
        mInstallDialog = new AUNoticeDialog(this, getString(R.string.install_new),
                getString(R.string.apk_path) + apkPath,
                getString(R.string.install),
                forced ? "" : getString(R.string.cancel),
                !forced);

        mInstallDialog.setCancelable(!forced);
        mInstallDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                UpdateUtils.installApk(apkPath);
            }
        });
        mInstallDialog.show();
    }

    /**
     * 提示下载更新提示框
     *
     * @param clientUpgradeRes 升级信息
     */
    public void showDownloadDialog(final ClientUpgradeRes clientUpgradeRes) {
        String upgradeTitle = getString(R.string.upgrade);
        boolean isForceUpgrade = false;
        // Picks the title and force flag from resultStatus. Codes 202, 203, 204 and 206 have their
        // own titles, and 203 and 206 are forced. Any other code, e.g. 201, gets the unknown-state
        // text with 201 appended.
        switch (clientUpgradeRes.resultStatus) {
            case 202:
                upgradeTitle = getString(R.string.single_upgrade);
                break;
            case 203:
                upgradeTitle = getString(R.string.force_upgrade);
                isForceUpgrade = true;
                break;
            case 204:
                upgradeTitle = getString(R.string.multi_upgrade);
                break;
            case 206:
                upgradeTitle = getString(R.string.force_upgrade);
                isForceUpgrade = true;
                break;
            default:
                upgradeTitle = getString(R.string.unknown_upgrade_state) + clientUpgradeRes.resultStatus;
                break;
        }
        // guideMemo from the reply is the body text. A forced prompt gets no cancel text and
        // cannot be cancelled.
        mDownloadDialog = new AUNoticeDialog(this, upgradeTitle, clientUpgradeRes.guideMemo,
                getString(R.string.upgrade),
                isForceUpgrade? "" : getString(R.string.cancel),
                !isForceUpgrade);

        mDownloadDialog.setCancelable(!isForceUpgrade);
        mDownloadDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                // Starts the download through the same MPUpgrade, reporting to a DownloadCallback
                // bound to this activity.
                mMPUpgrade.update(clientUpgradeRes, new DownloadCallback(BaseActivity.this));
            }
        });
        mDownloadDialog.show();
    }

    /**
     * 展示下载进度 Dialog
     */
    public void showDownloadProgressDialog() {
        // Made on first use: a download can also start from a check that did not go through
        // checkUp, such as the one of the "my" tab.
        if (mDownloadProgressDialog == null) {
            // The bar is created together with the dialog and passed into it, so both stay null
            // until this first call.
            mDownloadProgressBar = new AULineProgressBar(this);
            mDownloadProgressDialog = new AUNoticeDialog(this, "", getString(R.string.downloading),
                    "", "", false, mDownloadProgressBar);
            mDownloadProgressDialog.setCancelable(false);
        }
        mDownloadProgressDialog.show();
        // Each show starts the bar at 0, even when the dialog is reused.
        mDownloadProgressBar.setProgress(0);
    }

    /**
     * 更新下载进度
     *
     * @param progress 当前进度
     */
    public void updateDownloadProgressDialog(final int progress) {
        // Needs showDownloadProgressDialog to have run first, because mDownloadProgressBar is null
        // until then.
        mDownloadProgressBar.setProgress(progress);
    }

    /**
     * 取消下载进度 Dialog
     */
    public void cancelDownloadProgressDialog() {
        // Resets the bar to 0 before cancelling. Like the update method, it expects the dialog to
        // have been shown at least once.
        mDownloadProgressBar.setProgress(0);
        mDownloadProgressDialog.cancel();
    }
}
