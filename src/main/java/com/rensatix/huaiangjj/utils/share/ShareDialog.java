/*
 * Shows a full-screen dialog holding a grid of share targets and reports taps back by position.
 * popShare builds the dialog, its adapter and both click handlers only on its first call and
 * reuses them afterwards. The list given to the constructor and the listener from that first call
 * therefore stay in effect for later calls. Tapping an item only calls the listener; the dialog
 * closes when the dis_pop container is tapped.
 */
package com.rensatix.huaiangjj.utils.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.UserUtils;
import com.rensatix.huaiangjj.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareDialog {
    private Context context;
    /**
     * Created lazily by popShare and reused afterwards; it stays null until the first call.
     */
    Dialog showDialogToClearCache;
    private ShareAdapter adapter;
    private View share_dialog;
    private int screenHeight, screenWidth;
    private TextView share_WX;
    private List<ShareBean> mList = new ArrayList<>();

    public ShareDialog(Context context, List<ShareBean> list) {
        this.context = context;
        this.mList = list;

    }

    public void popShare(final ItemListener itemListener) {
        // Screen size is read again on each call, but it is applied only when the dialog is first
        // created.
        screenHeight = UserUtils.getScreenHeight(context);
        screenWidth = UserUtils.getScreenWidth(context);
        if (share_dialog == null) {
            share_dialog = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        }
        if (showDialogToClearCache == null) {
            showDialogToClearCache = new Dialog(context, R.style.MyDialog);
            showDialogToClearCache.setContentView(share_dialog);
            WindowManager.LayoutParams lp = showDialogToClearCache.getWindow().getAttributes();
            lp.height = screenHeight;
            lp.width = screenWidth;
            showDialogToClearCache.getWindow().setAttributes(lp);
            // Outside touches do not cancel the dialog, so closing it relies on the container tap
            // instead.
            showDialogToClearCache.setCanceledOnTouchOutside(false);
            RelativeLayout disContainer = (RelativeLayout) share_dialog.findViewById(R.id.dis_pop);
            WrapContentHeightViewPager mGridviw = (WrapContentHeightViewPager) share_dialog.findViewById(R.id.page);
            adapter = new ShareAdapter(mList, context);
            mGridviw.setAdapter(adapter);
            mGridviw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog stays open after an item tap; dismissing it after a choice is up
                    // to the listener.
                    itemListener.itemClick(position);
                }
            });


            disContainer.setOnClickListener(new View.OnClickListener() {
                // Starts at zero, so the first tap on the container always passes the time check.
                private long lastClickTime;

                @Override
                public void onClick(View view) {
                    if (view == null) {
                        return;
                    }
                    // ignore clicks within one second of the previous accepted click
                    long now = Calendar.getInstance().getTimeInMillis();
                    // For example, with the last accepted click at 5000 ms, a click at 5800 is
                    // ignored and one at 6001 dismisses the dialog.
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        showDialogToClearCache.dismiss();
                    }
                }
            });

        }
        showDialogToClearCache.show();

    }

    public interface ItemListener {
        void itemClick(int position);
    }
}
