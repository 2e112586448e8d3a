/*
 * Builds a bar holding two rows, a title row with several image views and a text view, and a
 * search row with an edit field, from one inflated layout, and pushes both rows below the status
 * bar. initView looks up each child once and keeps it in a field. Setters change visibility, icons
 * or backgrounds and return this so calls can be chained. Getters hand out the child views so
 * callers can attach listeners or set text.
 */
package com.rensatix.huaiangjj.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.PhotoUtils;

import java.lang.ref.WeakReference;

public class TitleBar extends LinearLayout {
    private Context mContext;
    private LinearLayout normal_title;
    private ImageView search_left_iv;
    private ImageView right_one_iv;
    private ImageView right_two_iv;
    private ImageView normal_back;
    private ImageView normal_sm;
    private ImageView normal_xx;
    private ImageView normal_home;
    private EditText search_et;
    private LinearLayout parent_ll;
    private TextView normal_title_text;
    private View search_view;
    private TextView cancle_tv;
    private LinearLayout search_bar;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Both shorter constructors chain here, so initView runs whichever one is used.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true the layout is added to this bar and inflate is this bar itself,
        // so the lookups below search its new children.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_title_bar, TitleBar.this, true);
        parent_ll = inflate.findViewById(R.id.parent_ll);
        search_bar = inflate.findViewById(R.id.search_bar);
        normal_title = inflate.findViewById(R.id.normal_title);
        search_left_iv = inflate.findViewById(R.id.search_left_iv);
        right_one_iv = inflate.findViewById(R.id.right_one_iv);
        right_two_iv = inflate.findViewById(R.id.right_two_iv);
        normal_back = inflate.findViewById(R.id.normal_back);
        normal_home = inflate.findViewById(R.id.normal_home);
        search_et = inflate.findViewById(R.id.search_et);
        normal_title_text = inflate.findViewById(R.id.normal_title_text);
        normal_sm = inflate.findViewById(R.id.normal_sm);
        normal_xx = inflate.findViewById(R.id.normal_xx);
        search_view = inflate.findViewById(R.id.search_view);
        cancle_tv = inflate.findViewById(R.id.cancle_tv);
        // push the title rows below the status bar
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) normal_title.getLayoutParams();
        layoutParams.topMargin = PhotoUtils.getStatusBarHeight(new WeakReference<Context>(mContext));
        normal_title.setLayoutParams(layoutParams);

        // The search row gets the same margin, so whichever row is visible sits below the status
        // bar.
        ViewGroup.MarginLayoutParams searchLayoutParams = (ViewGroup.MarginLayoutParams) search_bar.getLayoutParams();
        searchLayoutParams.topMargin = PhotoUtils.getStatusBarHeight(new WeakReference<Context>(mContext));
        search_bar.setLayoutParams(searchLayoutParams);

    }

    public TextView getCancle_tv() {
        return cancle_tv;
    }

    public ImageView getSearch_left_iv() {
        return search_left_iv;
    }

    /**
     * The visibility setters take View.VISIBLE, View.INVISIBLE or View.GONE and pass the value
     * straight to the child view.
     */
    public TitleBar setSearchBarVisibility(int visibility) {
        search_bar.setVisibility(visibility);
        return this;
    }

    public ImageView getNormalSm() {
        return normal_sm;
    }

    public ImageView getNormalHome() {
        return normal_home;
    }

    public TitleBar setNormalTitle(int visibility) {
        normal_title.setVisibility(visibility);
        return this;

    }

    public TitleBar setSearchViewVis(int visibility) {
        search_view.setVisibility(visibility);
        return this;
    }

    public View getSearch_view() {
        return search_view;
    }

    /**
     * res is a color resource id resolved through ContextCompat, and the corner radius of 20 is in
     * pixels. The new drawable replaces the edit field's existing background.
     */
    public TitleBar setSearchBarEtBg(int res){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(mContext,res));
        gradientDrawable.setCornerRadius(20);
        search_et.setBackground(gradientDrawable);
        return this;
    }

    public EditText getSearch_et() {
        return search_et;
    }

    public TitleBar setnormalBackVis(int visibility) {
        normal_back.setVisibility(visibility);
        return this;
    }
    public ImageView getNormalBack() {
        return normal_back;
    }

    public TitleBar setnormalSmVis(int visibility) {
        normal_sm.setVisibility(visibility);
        return this;
    }

    public ImageView getNormal_xx() {
        return normal_xx;
    }

    public TitleBar setnormalXxVis(int visibility) {
        normal_xx.setVisibility(visibility);
        return this;
    }

    public TitleBar setnormalHomeVis(int visibility) {
        normal_home.setVisibility(visibility);
        return this;
    }

    /**
     * res is a drawable resource id, set directly on the image view.
     */
    public TitleBar setnormalHomeImgRes(int res) {
        normal_home.setImageResource(res);
        return this;
    }

    public TextView getnormalTitleText() {
        return normal_title_text;
    }

    /**
     * res must be a color resource id, not a color value, since ContextCompat.getColor throws
     * Resources.NotFoundException for an unknown id.
     */
    public TitleBar setBg(int res) {
        parent_ll.setBackgroundColor(
                ContextCompat.getColor(mContext, res));
        return this;
    }

    public ImageView getRight_one_iv() {
        return right_one_iv;
    }

    public ImageView getRight_two_iv() {
        return right_two_iv;
    }
}
