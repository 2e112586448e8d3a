package com.alipay.mobile.nebula.provider;

import android.content.Context;

import com.alipay.mobile.nebula.view.H5TitleView;

/** Stand-in for the H5 container's custom view hook: the title bar of each page. */
public interface H5ViewProvider {
    H5TitleView createTitleView(Context context);
}
