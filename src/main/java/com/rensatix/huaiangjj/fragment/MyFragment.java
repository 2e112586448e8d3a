/*
 * Drives the "my" tab: initView binds each row to a click handler, most of them small listener
 * classes in this package that hold this fragment and call back into callPhoneMethod,
 * goVersionAct, changeLoginState or goActivityNoBundle. Every handler first goes through
 * passSingleClick, which keeps the last accepted click time as a tag on the view, so each view is
 * throttled on its own. The header shows a login prompt or the business name, depending on whether
 * an authorization token exists, and is refreshed on resume, on unhide and after logout. Phone
 * calls and update checks start only after their runtime permission is granted.
 */
package com.rensatix.huaiangjj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.BaseFragment;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.activity.WelcomeActivity;
import com.rensatix.huaiangjj.checkUpdate.UpgradeCallBack;
import com.rensatix.huaiangjj.databinding.FragmentMyBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.PhotoUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.SpUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.view.AUCustomSelectDialog;

import java.util.Calendar;

public class MyFragment extends BaseFragment<FragmentMyBinding> {
    /**
     * One upgrade client lives as long as the fragment, and each goVersionAct call replaces its
     * callback before checking.
     */
    private MPUpgrade mMPUpgrade = new MPUpgrade();

    @Override
    protected int getContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        initListener();
    }

    // Lets a click through only if more than a second has passed since the last accepted click on the same view
    static boolean passSingleClick(View view) {
        // A null view is treated as a rejected click.
        if (view == null) {
            return false;
        }
        int timeTag = SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG();
        Object tag = view.getTag(timeTag);
        // With no stored time the baseline is 0, so the first click on a view always passes.
        long lastClickTime = tag != null ? (Long) tag : 0L;
        long now = Calendar.getInstance().getTimeInMillis();
        // Example: with the last accepted click at 5000 ms, a tap at 5800 gives 800 and is
        // rejected, leaving the tag at 5000; a tap at 6001 gives 1001, is accepted and stored. A
        // gap of exactly 1000 ms is rejected.
        if (now - lastClickTime > 1000L) {
            view.setTag(timeTag, now);
            return true;
        }
        return false;
    }

    private void initListener() {

        mRootView.settingLl.setOnClickListener(new SettingClickListener(this));
        mRootView.myMessageSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passSingleClick(v)) {
                    return;
                }
                OfflineUtils.goToH5Login("myTask");//我的待办
            }
        });
        mRootView.myMoneyRsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passSingleClick(v)) {
                    return;
                }
                OfflineUtils.goToH5Login("fundResultQuery");
            }
        });
        mRootView.versionTv.setText(PhotoUtils.getVersionName());

        mRootView.updateLl.setOnClickListener(new UpdateClickListener(this));

        mRootView.passwordManager.setOnClickListener(new PasswordClickListener(this));
        mRootView.yjfkLl.setOnClickListener(new FeedbackClickListener(this));

        mRootView.qlhcLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passSingleClick(v)) {
                    return;
                }
                // Stores false under WelcomeActivity's simple class name, which serves as the
                // preference key.
                SpUtils.putSpBoolean(WelcomeActivity.class.getSimpleName(), false);
                ToastUtils.showShort("清理成功");
            }
        });
        mRootView.userInfoLl.setOnClickListener(new UserInfoClickListener(this));

        mRootView.callPhoneLl.setOnClickListener(new CallPhoneClickListener(this));
        mRootView.outLogin.setOnClickListener(new LogoutClickListener(this));
    }
    /**
     * Only opens a confirmation dialog: the dial happens in successCb, and both buttons dismiss
     * the dialog first.
     */
    final void callPhoneMethod() {
        AUCustomSelectDialog auCustomSelectDialog = new AUCustomSelectDialog(mContext);
        auCustomSelectDialog.setTitle("提示").setcontentTv("确定拨打电话<font color='#0088FF'>12345</font>吗？")
                .setVisUserInfoLl(8).setHeaderLine(8).setCancleTv("取消")
                .setSureTv("确定").setAuCustomSelectDialogCallBack(new AUCustomSelectDialog.AUCustomSelectDialogCallBack() {
            @Override
            public void successCb() {
                auCustomSelectDialog.dismissAuListDialog();
                TimeUtils.call(mContext, "12345");
            }

            @Override
            public void failCb() {
                auCustomSelectDialog.dismissAuListDialog();
            }
        }).showAuListDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up logins or logouts that happened while another screen was in
        // front.
        changeLoginState(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment toggled with hide and show gets no onResume, so the header is refreshed here
        // as well.
        if (!hidden) {
            changeLoginState(false);
        }
    }

    final void goVersionAct() {
        // The casts require mContext to be a BaseActivity; if no newer version exists, the
        // NoVersionUp callback only shows a toast saying so.
        mMPUpgrade.setUpgradeCallback(new UpgradeCallBack((BaseActivity) mContext, "提示最新版本", new UpgradeCallBack.NoVersionUp() {
            @Override
            public void noVersionUp() {
                ToastUtils.showShort("当前已是最新版本");
            }
        }));
        mMPUpgrade.setIntervalTime(-1);
        mMPUpgrade.checkNewVersion((Activity) mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1024 the grants are checked in order, CALL_PHONE first, so when both
        // permissions are held the call dialog opens and no update check runs; a toast shows when
        // neither is held.
        if (requestCode == 1024) {
            if (XXPermissions.isGrantedPermission(mContext, Permission.CALL_PHONE)) {
                callPhoneMethod();
            } else {
                if (XXPermissions.isGrantedPermission(mContext, Permission.WRITE_EXTERNAL_STORAGE)) {
                    goVersionAct();
                } else {
                    ToastUtils.showShort(R.string.permissions);
                }
            }
        }
    }

    final void changeLoginState(boolean reFresh) {
        // TextUtils.isEmpty treats a null token like an empty one: the login prompt is shown and
        // the logout button is hidden.
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            mRootView.loginTv.setText("登录/注册");
            mRootView.outLogin.setVisibility(View.GONE);
        } else {
            mRootView.loginTv.setText(AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getNameDes());
            mRootView.outLogin.setVisibility(View.VISIBLE);
        }
    }
}
