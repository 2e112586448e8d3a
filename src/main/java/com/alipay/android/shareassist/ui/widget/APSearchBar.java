/*
 * Builds its two children in code when inflated: a single-line EditText and a Button labelled with
 * the share_search string, added to the LinearLayout in that order. Nothing links the two, so
 * reading the query and reacting to the button is left to whoever takes them from the getters.
 */
package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.share.R;

/**
 * Search bar inflated from XML: an input box and a search button beside it.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class APSearchBar extends LinearLayout {
    private final EditText mSearchBarInputBox;
    private final Button mSearchBarButton;

    public APSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchBarInputBox = new EditText(context);
        mSearchBarInputBox.setSingleLine();
        mSearchBarButton = new Button(context);
        mSearchBarButton.setText(R.string.share_search);
        // Width 0 with weight 1 lets the box take whatever width the wrap-content button leaves.
        addView(mSearchBarInputBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mSearchBarButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public Button getmSearchBarButton() {
        return mSearchBarButton;
    }

    public EditText getmSearchBarInputBox() {
        return mSearchBarInputBox;
    }
}
