/*
 * Declares no check method of its own, only the callback a check reports through.
 */
package com.alipay.mobile.upgrade.service.mpaas;

import android.app.Activity;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/** Stand-in for the upgrade client's version check. */
public interface MPaaSCheckVersionService {
    /** What a check reports to the app. */
    interface MPaaSCheckCallBack {
        void startCheck();

        void isUpdating();

        void onException(Throwable throwable);

        void dealDataInValid(Activity activity, ClientUpgradeRes res);

        void dealHasNoNewVersion(Activity activity, ClientUpgradeRes res);

        void alreadyDownloaded(Activity activity, ClientUpgradeRes res, boolean forced);

        void showUpgradeDialog(Activity activity, ClientUpgradeRes res, boolean forced);

        void onLimit(Activity activity, ClientUpgradeRes res, String errCode);
    }
}
