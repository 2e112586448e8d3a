/*
 * Hides the soft keyboard for a given EditText, using the framework's current top activity to
 * reach the input method service.
 */
package com.rensatix.huaiangjj.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class KeyBoardUtils {

    /**
     * 关闭EditText中的软键盘
     *
     * @param mEditText 要关闭的EditText
     */
    public static void closeKeybord(EditText mEditText) {
        if (mEditText != null) {
            // The window token comes from the EditText, while the service comes from the top
            // activity; a null EditText makes the call do nothing.
            Activity topActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
            InputMethodManager imm = (InputMethodManager) topActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }


}
