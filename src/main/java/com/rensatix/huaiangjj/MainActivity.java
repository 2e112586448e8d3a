/*
 * Hosts four tab fragments in one container, showing one at a time and highlighting the matching
 * bottom tab's icon and label. initView builds or restores the fragment list and attaches the
 * selected fragment. It then wires the four tab listeners and afterwards requests write-storage
 * permission, calling checkUp once it is granted, either directly or on return from the settings
 * page. Each tab listener sets mIndex and calls showFragment, which hides the current fragment,
 * adds the target on its first visit, shows it and records it in mCurrentIndex. mCurrentIndex is
 * saved in the instance state so a recreated activity reopens the same tab.
 */
package com.rensatix.huaiangjj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.mpaas.mas.adapter.api.MPLogger;
import com.rensatix.huaiangjj.databinding.ActivityMainBinding;
import com.rensatix.huaiangjj.fragment.DkFragment;
import com.rensatix.huaiangjj.fragment.HomeFragment;
import com.rensatix.huaiangjj.fragment.MyFragment;
import com.rensatix.huaiangjj.fragment.TqFragment;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<ActivityMainBinding> {

    /**
     * Fragments in tab order. A fragment's position is also the tag it is added under, which is
     * how initRootView finds it again after recreation.
     */
    private List<BaseFragment> mFragmentLists;

    private BaseFragment mHomeFragment;

    private BaseFragment mIntelCheckFragment;

    private BaseFragment mBmfwFragment;

    private BaseFragment mMyFragment;

    /**
     * Requested tab, written by the tab listeners right before they call showFragment. It is
     * package-private so those listeners can set it.
     */
    int mIndex;

    /**
     * Tab currently shown, 0 to 3. It starts at 0, so a fresh launch shows the first tab.
     */
    private int mCurrentIndex;

    private static final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initRootView reopen the same tab after the activity is recreated.
        outState.putInt(CURRENT_FRAGMENT, mCurrentIndex);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        MPLogger.reportLaunchTime(this);
        initRootView(savedInstanceState);
        // The permission request starts only after the fragments and tab listeners are in place.
        XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean doNotAskAgain) {
                        checkUp();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // When the user chose not to be asked again, the permission settings page
                        // is opened instead. The return from it is checked in onActivityResult.
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        } else {
                            ToastUtils.showShort(R.string.permissions);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1024, the return from the permission settings page, is handled here.
        // checkUp runs only if the permission is now granted.
        if (requestCode == 1024) {
            // Back from the permission settings page
            if (XXPermissions.isGrantedPermission(this, Permission.WRITE_EXTERNAL_STORAGE)) {
                checkUp();
            } else {
                ToastUtils.showShort(R.string.permissions);
            }
        }
    }

    private void initRootView(Bundle savedInstanceState) {
        // After recreation the fragment manager may already hold fragments under tags "0" to "3".
        // Reusing them avoids adding a second copy to the container, and any that are missing are
        // created anew.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT);
            mHomeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("0");
            mIntelCheckFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("1");
            mBmfwFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("2");
            mMyFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("3");
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
            }
            if (mIntelCheckFragment == null) {
                mIntelCheckFragment = new TqFragment();
            }
            if (mBmfwFragment == null) {
                mBmfwFragment = new DkFragment();
            }
            if (mMyFragment == null) {
                mMyFragment = new MyFragment();
            }

            // The list is rebuilt in the same order as on a fresh start, so indexes keep matching
            // the tags.
            if (mFragmentLists == null) {
                mFragmentLists = new ArrayList<>();
                mFragmentLists.add(mHomeFragment);
                mFragmentLists.add(mIntelCheckFragment);
                mFragmentLists.add(mBmfwFragment);
                mFragmentLists.add(mMyFragment);
            }

            //得到当前Fragment
            commitFragment();

        } else {
            mFragmentLists = new ArrayList<>();

            mHomeFragment = new HomeFragment();
            mIntelCheckFragment = new TqFragment();
            mBmfwFragment = new DkFragment();
            mMyFragment = new MyFragment();

            mFragmentLists.add(mHomeFragment);
            mFragmentLists.add(mIntelCheckFragment);
            mFragmentLists.add(mBmfwFragment);
            mFragmentLists.add(mMyFragment);

            commitFragment();
        }

        // Each listener fixes one index: homeRb1 gives 0, homeRb2 gives 1, homeRb4 gives 2 and
        // homeRb5 gives 3. These match the list order above and the cases in selectButton.
        mRootView.homeRb1.setOnClickListener(new HomeRb1ClickListener(this));

        mRootView.homeRb2.setOnClickListener(new HomeRb2ClickListener(this));

        mRootView.homeRb4.setOnClickListener(new HomeRb4ClickListener(this));
        mRootView.homeRb5.setOnClickListener(new HomeRb5ClickListener(this));
    }

    /**
     * Expects a caller to have set mIndex to 0 to 3. Tapping the tab already shown skips the
     * transaction but still refreshes the highlight. Example: going from tab 0 to tab 2 hides
     * fragment 0, adds fragment 2 under tag "2" on its first visit, shows it and sets
     * mCurrentIndex to 2.
     */
    final void showFragment() {
        if (mCurrentIndex == mIndex) {
        } else {
            //隐藏其他的Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(mFragmentLists.get(mCurrentIndex));
            // A fragment is added only on its first visit and later just shown, so a hidden
            // fragment stays alive with its view state.
            if (!mFragmentLists.get(mIndex).isAdded()){
                ft.add(R.id.fragment,mFragmentLists.get(mIndex), String.valueOf(mIndex));
            }
            ft.show(mFragmentLists.get(mIndex)).commit();
        }
        mCurrentIndex = mIndex;
        selectButton();
    }

    /**
     * Attaches only the fragment at mCurrentIndex, adding it under its index tag when not yet
     * added, and shows it. The other fragments stay out of the container until showFragment first
     * reaches them.
     */
    private void commitFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragmentLists.size(); i++) {
            if (i == mCurrentIndex) {
                if (i == mCurrentIndex) {
                    if (!mFragmentLists.get(mCurrentIndex).isAdded()) {
                        ft.add(R.id.fragment, mFragmentLists.get(i), String.valueOf(i));
                    }
                }
                ft.show(mFragmentLists.get(i));
            }
        }
        ft.commit();
        selectButton();
    }

    //底部tab的改变所触发的按钮事件
    private void selectButton() {
        // Exactly one tab is highlighted for each valid index. A value outside 0 to 3 matches no
        // case and leaves the tabs as they were.
        switch (mCurrentIndex) {
            case 0:
                setHomeRb1(true);
                setHomeRb2(false);
                setHomeRb4(false);
                setHomeRb5(false);
                break;
            case 1:
                setHomeRb1(false);
                setHomeRb2(true);
                setHomeRb4(false);
                setHomeRb5(false);
                break;
            case 2:
                setHomeRb1(false);
                setHomeRb2(false);
                setHomeRb4(true);
                setHomeRb5(false);
                break;
            case 3:
                setHomeRb1(false);
                setHomeRb2(false);
                setHomeRb4(false);
                setHomeRb5(true);
                break;
        }
    }

    /**
     * A selected tab gets its selected icon and the blue text color, and an unselected tab gets
     * its plain icon and grey text. The other three setters follow the same pattern for their own
     * views.
     */
    private void setHomeRb1(boolean isSelect) {
        if (isSelect) {
            mRootView.homeRb1Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_sy_)));
            mRootView.homeRb1Text.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        } else {
            mRootView.homeRb1Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_shouye)));
            mRootView.homeRb1Text.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        }
    }

    private void setHomeRb2(boolean isSelect) {
        if (isSelect) {
            mRootView.homeRb2Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_tq_)));
            mRootView.homeRb2Text.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        } else {
            mRootView.homeRb2Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_tq)));
            mRootView.homeRb2Text.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        }
    }

    private void setHomeRb4(boolean isSelect) {
        if (isSelect) {
            mRootView.homeRb4Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_dk_)));
            mRootView.homeRb4Text.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        } else {
            mRootView.homeRb4Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_dk)));
            mRootView.homeRb4Text.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        }
    }

    private void setHomeRb5(boolean isSelect) {
        if (isSelect) {
            mRootView.homeRb5Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_wd_)));
            mRootView.homeRb5Text.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        } else {
            mRootView.homeRb5Iv.setImageDrawable(getResources().getDrawable((R.mipmap.icon_wd)));
            mRootView.homeRb5Text.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        }
    }
}
