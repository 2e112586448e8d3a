/*
 * Robolectric tests of the retry dialog made through its builder. The first test checks that the
 * title, message and confirm text reach their views and that the window is 280 dp wide in pixels.
 * It then checks that a tap on either button reports that button's constant to the listener and
 * dismisses the dialog. The second test checks that a button given no text is hidden while the
 * other stays visible.
 */
package com.alipay.mobile.upgrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateRetryDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every dialog in a test shares this one listener, so each tap is appended here and the list
     * keeps growing across dialogs in the same test.
     */
    private final List<Integer> clicked = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicked.add(which);
        }
    };

    @Test
    public void tapReportsItsButtonAndDismisses() {
        UpdateRetryDialog dialog = new UpdateRetryDialog.Builder(activity).setTitle("升级失败").setMessage("网络异常，是否重试？")
                .setPositiveButton("重试", listener).setNegativeButton("取消", listener).show();
        assertEquals("升级失败", ((TextView) dialog.findViewById(R.id.retry_dialog_title_tv)).getText().toString());
        assertEquals("网络异常，是否重试？", ((TextView) dialog.findViewById(R.id.retry_dialog_content_tv)).getText().toString());
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.retry_dialog_confirm_btn_tv)).getText().toString());
        // The expected width is 280 dp times the screen density, rounded: at density 1.5 that is
        // 420 pixels.
        assertEquals(Math.round(280 * activity.getResources().getDisplayMetrics().density), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.retry_dialog_confirm_btn_tv).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);
        assertFalse(dialog.isShowing());

        UpdateRetryDialog second = new UpdateRetryDialog.Builder(activity).setTitle("升级失败")
                .setPositiveButton("重试", listener).setNegativeButton("取消", listener).show();
        second.findViewById(R.id.retry_dialog_cancel_btn_tv).performClick();
        // The positive tap from the first dialog is still in the list, so the negative tap appears
        // second.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicked);
        assertFalse(second.isShowing());
    }

    @Test
    public void buttonWithoutTextIsHidden() {
        UpdateRetryDialog dialog = new UpdateRetryDialog.Builder(activity).setTitle("发现新版本")
                .setPositiveButton("立即更新", listener).show();
        assertTrue(dialog.isShowing());
        // No negative button was set, so the cancel view must be GONE rather than shown empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.retry_dialog_cancel_btn_tv).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.retry_dialog_confirm_btn_tv).getVisibility());
    }
}
