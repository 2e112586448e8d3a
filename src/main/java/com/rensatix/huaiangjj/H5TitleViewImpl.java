/*
 * Supplies a custom title bar for H5 pages in the Nebula container. The constructor inflates a
 * layout, keeps its title, subtitle, back, close, divider and status-bar spacer views, and makes
 * this object the click listener for the four tappable ones. The container then drives the bar
 * through the AbsTitleView callbacks; some change these views, while others are empty or return
 * null. Clicks become named events sent to the page given by setH5Page, so no event fires before
 * that call. The background color is held by the layout's content background drawable, which the
 * getter and setter share.
 */
package com.rensatix.huaiangjj;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5StatusBarUtils;
import com.alipay.mobile.nebula.view.AbsTitleView;
import com.alipay.mobile.nebula.view.H5TitleBarFrameLayout;
import com.alipay.mobile.nebula.view.IH5TinyPopMenu;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.List;

public class H5TitleViewImpl extends AbsTitleView implements View.OnClickListener {

    private static final String TAG = "H5TitleViewImpl";
    private int visibleOptionNum = 0;
    private View mBackButton;
    private View mCloseButton;
    private TextView mTitleView, mSubTitleView;
    private H5TitleBarFrameLayout contentView;
    private Context mContext;
    private H5Page h5Page;
    private View vDivider;
    private View hDivider;
    private View statusBarAdjustView;
    private String title;

    public H5TitleViewImpl(Context context) {
        this.mContext = context;
        // The Activity's content view is used only as the parent for layout params; with
        // attachToRoot false the view is not added there but is handed out through getContentView.
        ViewGroup container = context instanceof Activity ? (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content) : null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.activity_load_h5, container, false);
        // The layout's root must be an H5TitleBarFrameLayout, or this cast throws
        // ClassCastException.
        contentView = (H5TitleBarFrameLayout) view;
        // Starts white, so getBackgroundColor returns white until setBackgroundColor changes it.
        contentView.getContentBgView().setColor(context.getResources().getColor(R.color.white));
        mTitleView = view.findViewById(R.id.h5_tv_title);
        mTitleView.setOnClickListener(this);
        mSubTitleView = view.findViewById(R.id.h5_tv_subtitle);
        mSubTitleView.setOnClickListener(this);
        mCloseButton = view.findViewById(R.id.h5_nav_close);
        mCloseButton.setOnClickListener(this);
        mBackButton = view.findViewById(R.id.h5_tv_nav_back);
        mBackButton.setOnClickListener(this);
        vDivider = view.findViewById(R.id.h5_v_divider);
        hDivider = view.findViewById(R.id.h5_h_divider_intitle);
        statusBarAdjustView = view.findViewById(R.id.h5_status_bar_adjust_view);
    }

    @Override
    public String getTitle() {
        // Returns the last string passed to setTitle rather than the text view's content, so it is
        // null until setTitle runs.
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        mTitleView.setText(title);
    }

    @Override
    public void setImgTitle(Bitmap bitmap) {

    }

    @Override
    public void setImgTitle(Bitmap bitmap, String title) {

    }

    @Override
    public void setSubTitle(String title) {
        // Any call makes the subtitle visible, even with empty text, and nothing in this class
        // hides it again.
        mSubTitleView.setVisibility(View.VISIBLE);
        mSubTitleView.setText(title);
    }

    @Override
    public void resetTitle() {

    }

    @Override
    public void showCloseButton(boolean show) {
        // GONE rather than INVISIBLE, so a hidden close button also gives up its space in the bar.
        mCloseButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showOptionMenu(boolean show) {

    }

    @Override
    public void setOptionMenu(boolean show1, boolean show2, boolean show3, List<MenuData> list) {

    }

    @Override
    public void setOptionMenu(String option, JSONObject params) {

    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public View getOptionMenuContainer() {
        return null;
    }

    @Override
    public View getOptionMenuContainer(int position) {
        return null;
    }

    @Override
    public ColorDrawable getContentBgView() {
        return contentView.getContentBgView();
    }

    @Override
    public TextView getMainTitleView() {
        return mTitleView;
    }

    @Override
    public TextView getSubTitleView() {
        return mSubTitleView;
    }

    @Override
    public void showBackHome(boolean show) {

    }

    @Override
    public void showBackButton(boolean show) {
        // Same GONE-or-VISIBLE rule as the close button.
        mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableBackButtonBackground(boolean enable) {

    }

    @Override
    public void setBackCloseBtnImage(String res) {

    }

    @Override
    public View getPopAnchor() {
        return null;
    }

    @Override
    public void setH5Page(H5Page page) {
        h5Page = page;
    }

    @Override
    public View getDivider() {
        return vDivider;
    }

    @Override
    public View getHdividerInTitle() {
        return hDivider;
    }

    @Override
    public View setTitleBarSearch(Bundle bundle) {
        return null;
    }

    @Override
    public void showTitleDisclaimer(boolean showDisclaimer) {

    }

    @Override
    public void openTranslucentStatusBarSupport(int color) {
        // On devices where the status-bar utility reports no support, the spacer and the bar color
        // are left unchanged.
        if (H5StatusBarUtils.isSupport()) {
            int statusBarHeight = H5StatusBarUtils.getStatusBarHeight(mContext);
            // A height of zero leaves nothing to pad, so the method returns here and also skips
            // the color change below.
            if (statusBarHeight == 0) {
                return;
            } else {
                // The cast needs the spacer's parent in the layout to be a LinearLayout. If the
                // reported height is 72 px, the spacer becomes 72 px tall and pushes the title
                // content below the translucent status bar.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarAdjustView.getLayoutParams();
                params.height = statusBarHeight;
                statusBarAdjustView.setLayoutParams(params);
                statusBarAdjustView.setVisibility(View.VISIBLE);
            }

            try {
                // This needs an Activity context; with any other context the cast throws
                // ClassCastException, and the catch below logs it instead of crashing.
                H5StatusBarUtils.setTransparentColor((Activity) mContext, color);
            } catch (Exception e) {
                H5Log.e(TAG, e);
            }
        }
    }

    @Override
    public void releaseViewList() {

    }

    @Override
    public void initTitleSegControl(JSONObject titleConfig) {

    }

    @Override
    public void enableTitleSegControl(boolean enable) {

    }

    @Override
    public void setTitleView(View view) {

    }

    @Override
    public void switchToTitleBar() {

    }

    @Override
    public void switchToWhiteTheme() {

    }

    @Override
    public void switchToBlueTheme() {

    }

    @Override
    public void setTitleColorBlueTheme() {

    }

    @Override
    public void setTitleColorWhiteTheme() {

    }

    @Override
    public void setTitleTxtColor(int color) {
        // Title, back arrow and subtitle all take the one color, so they stay matched on any
        // background.
        mTitleView.setTextColor(color);
        ((ImageButton) mBackButton).setImageTintList(ColorStateList.valueOf(color));
        mSubTitleView.setTextColor(color);
    }

    @Override
    public void resetTitleColor(int color) {

    }

    @Override
    public void showTitleLoading(boolean show) {

    }

    @Override
    public IH5TinyPopMenu getH5TinyPopMenu() {
        return null;
    }

    @Override
    public void setIH5TinyPopMenu(IH5TinyPopMenu iH5TinyPopMenu) {

    }

    @Override
    public int getBackgroundColor() {
        return contentView.getContentBgView().getColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        contentView.getContentBgView().setColor(color);
        // Runs after the drawable is updated, so anything reacting to the change reads the new
        // color.
        notifyTitleBarChanged();
    }

    @Override
    public void setBackgroundAlphaValue(int alpha) {

    }

    // Repeated clicks on the same view within one second are dropped by SingleClickAspect.
    @SingleClick
    @Override
    public void onClick(View v) {
        // The aspect's check is also called directly, so a click it rejects returns before any
        // event is built.
        if (!SingleClickAspect.isSingleClick(v)) return;
        // Taps that come before setH5Page are dropped.
        if (h5Page == null) {
            return;
        }

        String event = null;
        if (v == mBackButton) {
            event = "h5ToolbarBack";
        } else if (v == mCloseButton) {
            event = "h5ToolbarClose";
        } else if (v.equals(mTitleView)) {
            event = "titleClick";
        } else if (v.equals(mSubTitleView)) {
            event = "subtitleClick";
        }

        // For any other view, event stays null and nothing is sent. For example, tapping the close
        // button sends "h5ToolbarClose" with null params.
        if (!TextUtils.isEmpty(event)) {
            h5Page.sendEvent(event, null);
        }
    }
}
