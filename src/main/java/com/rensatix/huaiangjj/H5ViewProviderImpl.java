package com.rensatix.huaiangjj;

import android.content.Context;

import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5TitleView;

/**
 * Gives every H5 page the app's title bar, H5TitleViewImpl.
 */
public class H5ViewProviderImpl implements H5ViewProvider {
    @Override
    public H5TitleView createTitleView(Context context) {
        return new H5TitleViewImpl(context);
    }
}
