/*
 * Every method here is abstract, so each title view must implement all of them; MenuData has no
 * members, so the list given to setOptionMenu carries no entry data.
 */
package com.alipay.mobile.nebula.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;

import java.util.List;

/**
 * Stand-in for the H5 container's title bar: the calls the container makes on a page's title
 * view (title, back/close buttons, colours, status bar, option menu).
 */
public interface H5TitleView {
    String getTitle();
    void setTitle(String title);
    void setImgTitle(Bitmap bitmap);
    void setImgTitle(Bitmap bitmap, String title);
    void setSubTitle(String title);
    void resetTitle();
    void showCloseButton(boolean show);
    void showOptionMenu(boolean show);
    void setOptionMenu(boolean show1, boolean show2, boolean show3, List<MenuData> list);
    void setOptionMenu(String option, JSONObject params);
    View getContentView();
    View getOptionMenuContainer();
    View getOptionMenuContainer(int position);
    ColorDrawable getContentBgView();
    TextView getMainTitleView();
    TextView getSubTitleView();
    void showBackHome(boolean show);
    void showBackButton(boolean show);
    void enableBackButtonBackground(boolean enable);
    void setBackCloseBtnImage(String res);
    View getPopAnchor();
    void setH5Page(H5Page page);
    View getDivider();
    View getHdividerInTitle();
    View setTitleBarSearch(Bundle bundle);
    void showTitleDisclaimer(boolean showDisclaimer);
    void openTranslucentStatusBarSupport(int color);
    void releaseViewList();
    void initTitleSegControl(JSONObject titleConfig);
    void enableTitleSegControl(boolean enable);
    void setTitleView(View view);
    void switchToTitleBar();
    void switchToWhiteTheme();
    void switchToBlueTheme();
    void setTitleColorBlueTheme();
    void setTitleColorWhiteTheme();
    void setTitleTxtColor(int color);
    void resetTitleColor(int color);
    void showTitleLoading(boolean show);
    IH5TinyPopMenu getH5TinyPopMenu();
    void setIH5TinyPopMenu(IH5TinyPopMenu iH5TinyPopMenu);
    int getBackgroundColor();
    void setBackgroundColor(int color);
    void setBackgroundAlphaValue(int alpha);

    /** An option-menu entry. */
    class MenuData {
    }
}
