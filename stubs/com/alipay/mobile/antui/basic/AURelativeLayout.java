package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for the UI kit's RelativeLayout. */
public class AURelativeLayout extends RelativeLayout {
    public AURelativeLayout(Context context) {
        super(context);
    }
}
