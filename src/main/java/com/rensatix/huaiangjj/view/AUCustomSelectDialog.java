/*
 * Shows a modal confirmation dialog with an optional title, an optional name and phone block, HTML
 * content and cancel and confirm buttons. The constructor inflates the layout, looks up every
 * view, and attaches CancelClickListener and SureClickListener, which pass taps to the
 * package-visible callback field. Neither button dismisses the dialog, so the callback or caller
 * has to call dismissAuListDialog. The chained setters work on views found in the constructor and
 * return this.
 */
package com.rensatix.huaiangjj.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;

public class AUCustomSelectDialog {

    private TextView title;
    private View top_line;

    private View view;
    private RelativeLayout user_info_ll;
    private TextView name_tv;
    private TextView phone_tv;
    private View header_line;
    private TextView content_tv;

    private TextView cancle_tv;
    private TextView sure_tv;
    private View bottom_line;

    private Context context;

    /**
     * Package-visible because both listener classes read it at tap time. While it is null, button
     * taps have no effect.
     */
    AUCustomSelectDialogCallBack auCustomSelectDialogCallBack;

    public AUCustomSelectDialog setAuCustomSelectDialogCallBack(AUCustomSelectDialogCallBack auCustomSelectDialogCallBack) {
        this.auCustomSelectDialogCallBack = auCustomSelectDialogCallBack;
        return this;
    }

    //底部分割线
    public AUCustomSelectDialog setVisBottomLine(int isVis) {
        bottom_line.setVisibility(isVis);
        return this;
    }

    //根据情况决定是否显示
    public AUCustomSelectDialog setVisUserInfoLl(int isVis) {
        user_info_ll.setVisibility(isVis);
        return this;
    }

    /**
     * Null or empty text hides the confirm button, and any other text shows it. setCancleTv
     * applies the same rule to the cancel button.
     */
    public AUCustomSelectDialog setSureTv(String sureTv) {
        if (TextUtils.isEmpty(sureTv)) {
            this.sure_tv.setVisibility(View.GONE);
        } else {
            this.sure_tv.setVisibility(View.VISIBLE);
        }
        this.sure_tv.setText(sureTv);
        return this;
    }

    public AUCustomSelectDialog setCancleTv(String cancleTv) {
        if (TextUtils.isEmpty(cancleTv)) {
            this.cancle_tv.setVisibility(View.GONE);
        } else {
            this.cancle_tv.setVisibility(View.VISIBLE);
        }
        this.cancle_tv.setText(cancleTv);
        return this;
    }

    /**
     * The text is parsed as HTML, so markup such as bold tags renders. A null argument becomes ""
     * before parsing, which leaves the view hidden with empty content.
     */
    public AUCustomSelectDialog setcontentTv(String contentTv) {
        if (TextUtils.isEmpty(contentTv)) {
            this.content_tv.setVisibility(View.GONE);
        } else {
            this.content_tv.setVisibility(View.VISIBLE);
        }
        this.content_tv.setText(Html.fromHtml(contentTv == null ? "" : contentTv));
        return this;
    }

    /**
     * Unlike the setters above, the name and phone setters leave visibility alone. Their whole
     * block is shown or hidden only through setVisUserInfoLl.
     */
    public AUCustomSelectDialog setNameTv(String nameTv) {
        this.name_tv.setText(nameTv);
        return this;
    }

    public AUCustomSelectDialog setPhoneTv(String phoneTv) {
        this.phone_tv.setText(phoneTv);
        return this;
    }

    //顶部分割线
    public AUCustomSelectDialog setVisTopLine(int isVis) {
        top_line.setVisibility(isVis);
        return this;
    }


    private Dialog dialog;

    /**
     * Each listener receives this instance, not the callback, so a callback set after construction
     * is still the one invoked.
     */
    public AUCustomSelectDialog(Context mContext) {
        context = mContext;
        dialog = new Dialog(context, R.style.LoadingDialogStyle);
        view = LayoutInflater.from(context).inflate(R.layout.au_custom_select, null);
        title = view.findViewById(R.id.title);
        top_line = view.findViewById(R.id.top_line);
        user_info_ll = view.findViewById(R.id.user_info_ll);
        name_tv = view.findViewById(R.id.name_tv);
        phone_tv = view.findViewById(R.id.phone_tv);
        header_line = view.findViewById(R.id.header_line);
        content_tv = view.findViewById(R.id.content_tv);
        cancle_tv = view.findViewById(R.id.cancle_tv);
        cancle_tv.setOnClickListener(new CancelClickListener(this));
        sure_tv = view.findViewById(R.id.sure_tv);
        sure_tv.setOnClickListener(new SureClickListener(this));
        bottom_line = view.findViewById(R.id.bottom_line);

        dialog.setContentView(view);
        // Back presses and outside touches cannot close the dialog, so it stays open until
        // dismissAuListDialog runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    /**
     * The isShowing check makes repeated calls harmless, and dismissAuListDialog likewise acts
     * only while the dialog is showing.
     */
    public void showAuListDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissAuListDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public AUCustomSelectDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setVisibility(View.VISIBLE);
        }
        this.title.setText(title);
        return this;
    }

    /**
     * Expects a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public AUCustomSelectDialog setHeaderLine(int viewGone) {
        header_line.setVisibility(viewGone);
        return this;
    }

    /**
     * successCb fires from the confirm button and failCb from the cancel button.
     */
    public interface AUCustomSelectDialogCallBack {

        void successCb();

        void failCb();
    }
}
