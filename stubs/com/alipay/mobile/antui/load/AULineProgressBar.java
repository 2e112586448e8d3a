package com.alipay.mobile.antui.load;

import android.content.Context;
import android.widget.ProgressBar;

/** Stand-in for the UI kit's line progress bar: a horizontal system progress bar, 0 to 100. */
public class AULineProgressBar extends ProgressBar {
    public AULineProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
