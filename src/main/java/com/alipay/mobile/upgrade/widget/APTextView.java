package com.alipay.mobile.upgrade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the upgrade layouts, inflated from XML.
 */
public class APTextView extends TextView {

    public APTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
