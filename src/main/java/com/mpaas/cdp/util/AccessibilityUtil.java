/*
 * Sets the text that screen readers speak for a view, and skips a null view.
 */
package com.mpaas.cdp.util;

import android.view.View;

public class AccessibilityUtil {
    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }
}
