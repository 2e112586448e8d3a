/*
 * A custom RelativeLayout title bar. The constructor inflates its layout and reads the titleBar
 * styleable attributes into final fields, and onFinishInflate finds the child views and applies
 * those values. Setters that touch child views therefore only work after inflation. Icons go
 * through layoutButton, which fits each image into an icon_width slot and centers it with margins.
 * Each layout pass rebuilds touch delegates for the left, right and generic buttons. The back
 * button starts with a listener that runs through SingleClickAspect, hides the keyboard and calls
 * onBackPressed.
 */
package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.share.R;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class APTitleBar extends RelativeLayout {

    private static final String TAG = "APTitleBar";
    private Button mBackButton;
    private Button mGenericButton;
    private TextView mTitleTextView;
    private TextView mSecondTitleTextView;

    private LinearLayout mSwitchContainer;
    private Button mLeftButton;
    private Button mRightButton;

    /** 进度条 */
    private ProgressBar mProgressBar;

    private final String mTitleText;
    private final String mGenericButtonText;
    private final int mTitleBarGenericButtonIcon;
    private final String mRightButtonText;
    private final int mRightButtonIcon;
    private final String mLeftButtonText;
    private final int mLeftButtonIcon;

    /**
     * showBackButton defaults to true and is read only by setBackButtonText; it never hides the
     * back button itself.
     */
    private final boolean showSwitchContainer;
    private final boolean showGenericButton;
    private final boolean showBackButton;

    private LinearLayout mTitleLinearLayout;

    /**
     * Pixel dimensions loaded in the constructor: margin_right_generic goes on the generic
     * button's right, margin_right on the right button's right, and margin_seperator forms the gap
     * between the left and right buttons.
     */
    float margin_right = 0;
    float margin_right_generic = 0;
    float icon_height = 0;
    float icon_width = 0;

    /**
     * These stay 0 in this class, so adjustTouchDelegate grows a hit rect only if they are set
     * larger than the button.
     */
    float touch_height = 0;
    float touch_width = 0;

    float margin_seperator = 0;

    private View mNewFlagView;

    public APTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view means the title, buttons and progress bar exist as children by
        // the time onFinishInflate looks them up.
        LayoutInflater.from(context).inflate(R.layout.ap_title_bar, this, true);
        // Absent string attributes come back null, and absent icon attributes come back 0, which
        // later means "no icon"; the array is recycled once every value is copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titleBar);
        mTitleText = a.getString(R.styleable.titleBar_titleText);
        // 图标按钮
        mGenericButtonText = a.getString(R.styleable.titleBar_genericButtonText);
        // 图标按钮ICON
        mTitleBarGenericButtonIcon = a.getResourceId(R.styleable.titleBar_genericButtonIcon, 0);
        // 右侧文字按钮
        mRightButtonText = a.getString(R.styleable.titleBar_rightText);
        // 右侧ICON按钮ID
        mRightButtonIcon = a.getResourceId(R.styleable.titleBar_rightButtonIcon, 0);
        // 左侧文字按钮
        mLeftButtonText = a.getString(R.styleable.titleBar_leftText);
        // 左侧ICON按钮ID
        mLeftButtonIcon = a.getResourceId(R.styleable.titleBar_leftButtonIcon, 0);

        // 左右两侧按钮代码
        showSwitchContainer = a.getBoolean(R.styleable.titleBar_showSwitch, false);
        // 图标按钮
        showGenericButton = a.getBoolean(R.styleable.titleBar_showGenericButton, false);
        // 返回按钮（左上角）
        showBackButton = a.getBoolean(R.styleable.titleBar_showBackButton, true);

        a.recycle();

        // getDimensionPixelSize gives whole pixels; they are kept as floats for the centering
        // arithmetic in layoutButton.
        margin_right_generic = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_margin_right_generic);
        margin_seperator = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_margin_seperator);
        margin_right = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_margin_right);
        icon_height = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_height);
        icon_width = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_width);
    }

    @Override
    protected void onFinishInflate() {
        // Until these lookups run, the view fields are null, so setters other than
        // setGenericButtonText would throw if called earlier.
        mTitleTextView = (TextView) findViewById(R.id.title_bar_title);
        mSecondTitleTextView = (TextView) findViewById(R.id.title_bar_title_second);
        mGenericButton = (Button) findViewById(R.id.title_bar_generic_button);
        mBackButton = (Button) findViewById(R.id.title_bar_back_button);

        mSwitchContainer = (LinearLayout) findViewById(R.id.switch_container);
        mLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        mRightButton = (Button) findViewById(R.id.title_bar_right_button);

        mProgressBar = (ProgressBar) findViewById(R.id.title_bar_progress);
        mTitleLinearLayout = (LinearLayout) findViewById(R.id.title_bar_top_ll);


        setTitleText(mTitleText);
        setGenericButtonText(mGenericButtonText);
        initBackbutton();

        // A nonzero resource id means the attribute was set; the icon then replaces the button
        // background and resizes it.
        if (mTitleBarGenericButtonIcon != 0)
            setGenericButtonIcon(getResources().getDrawable(mTitleBarGenericButtonIcon));

        // An icon takes priority, so leftText is ignored whenever leftButtonIcon is set; the right
        // button follows the same rule.
        if (mLeftButtonIcon != 0)
            setLeftButtonIcon(getResources().getDrawable(mLeftButtonIcon));
        else
            setLeftButtonText(mLeftButtonText);

        if (mRightButtonIcon != 0)
            setRightButtonIcon(getResources().getDrawable(mRightButtonIcon));
        else
            setRightButtonText(mRightButtonText);


        // Visibility is applied last, so the generic button and switch container stay GONE unless
        // their attributes are true.
        setGenericButtonVisiable(showGenericButton);
        setSwitchContainerVisiable(showSwitchContainer);
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
    }


    /**
     * Does nothing when showBackButton is false or the text is null or empty; in those cases the
     * button's visibility is left unchanged.
     */
    public void setBackButtonText(String text) {
        if (showBackButton) {
            if (!TextUtils.isEmpty(text)) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setText(text);
            }
        }
    }

    /**
     * Replaces the default listener set by initBackbutton, and makes the button visible even when
     * showBackButton is false.
     */
    public void setBackButtonListener(OnClickListener listener) {
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(listener);
    }

    public void setSwitchContainerVisiable(boolean show) {
        mSwitchContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setGenericButtonVisiable(boolean show) {
        mGenericButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setGenericButtonListener(OnClickListener listener) {
        mGenericButton.setOnClickListener(listener);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Null or empty text keeps the previous label; the null check lets this run safely before
     * onFinishInflate.
     */
    public void setGenericButtonText(String text) {
        if (mGenericButton != null) {
            if (!TextUtils.isEmpty(text)) {
                mGenericButton.setText(text);
            }
        }
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    public Button getGenericButton() {
        return mGenericButton;
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getContainerRightButton() {
        return mRightButton;
    }

    /**
     * Returns the generic button; the button inside the switch container comes from
     * getContainerRightButton.
     */
    public Button getRightButton() {
        return mGenericButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public Button getBackButton() {
        return mBackButton;
    }

    public TextView getSecondTitleTextView() {
        return mSecondTitleTextView;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent layout runs first, so the hit rects read by adjustTouchDelegate reflect the
        // new positions.
        super.onLayout(changed, l, t, r, b);

        adjustTouchDelegate(mLeftButton, touch_height, touch_width);
        adjustTouchDelegate(mRightButton, touch_height, touch_width);
        adjustTouchDelegate(mGenericButton, touch_height, touch_width);
    }




    /**
     * Resources.getDrawable throws NotFoundException for an unknown id.
     */
    public void setGenericButtonIconResource(int resId){
        Drawable d = getResources().getDrawable(resId);
        setGenericButtonIcon(d);

    }

    public void setLeftButtonIconResource(int resId){
        Drawable d = getResources().getDrawable(resId);
        setLeftButtonIcon(d);

    }

    public void setRightButtonIconResource(int resId){
        Drawable d = getResources().getDrawable(resId);
        setRightButtonIcon(d);

    }

    public void setGenericButtonIcon(Drawable d){
        // The generic button sits directly in this RelativeLayout, so its params are cast to the
        // inherited RelativeLayout.LayoutParams.
        final LayoutParams lp = (com.alipay.android.shareassist.ui.widget.APTitleBar.LayoutParams) mGenericButton.getLayoutParams();
        layoutButton( d, lp, 0, margin_right_generic, icon_height, icon_width, mGenericButton);
    }

    public void setLeftButtonIcon(Drawable d){
        // The left and right buttons sit in a LinearLayout, so their params must be
        // LinearLayout.LayoutParams or the cast throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftButton.getLayoutParams();
        layoutButton( d, lp, 0, margin_seperator, icon_height, icon_width, mLeftButton);
    }


    public void setRightButtonIcon(Drawable d){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRightButton.getLayoutParams();
        // The separator goes on the right button's left side, which places the gap between the two
        // buttons.
        layoutButton(d, lp, margin_seperator, margin_right, icon_height, icon_width, mRightButton);
    }

    /**
     * Sizes the button to the drawable, scaled down to the width slot when needed, and splits the
     * leftover slot width into equal side margins plus lmr and rmr. A null drawable leaves the
     * button untouched.
     */
    private void layoutButton( Drawable d, MarginLayoutParams lp, float lmr, float rmr, float height, float width, Button button){
        if(d == null)
            return;

        // getCurrent picks the drawable for the current state, so a state list is measured by its
        // active item.
        float image_width = d.getCurrent().getIntrinsicWidth();
        float image_height = d.getCurrent().getIntrinsicHeight();

        int adjusted_image_width = (int)image_width;
        int adjusted_image_height = (int)image_height;
        // Only images wider than the slot are scaled, keeping the aspect ratio. With a 60px slot,
        // a 90x45 image becomes 60x30; taller images are not limited.
        if(image_width > width){
            adjusted_image_width = (int)width;
            adjusted_image_height = (int)((width*image_height)/image_width);
        }

        lp.height = adjusted_image_height;
        lp.width = adjusted_image_width;

        button.setBackgroundDrawable(d);

        // Centers the image in the slot: a 40px-wide image in a 60px slot gives offset 10, so
        // leftMargin = lmr+10 and rightMargin = 10+rmr.
        float offset = (width - adjusted_image_width)/2;

        lp.leftMargin = (int)(lmr + offset);
        lp.rightMargin = (int)(offset + rmr);
        Log.d(TAG, "leftMargin=" + lp.leftMargin + ", rightMargin=" + lp.rightMargin);
    }



    /**
     * Widens the button's hit rect symmetrically to at least the given size and installs it on the
     * parent. A 40px-tall rect with height 60 gives adjust 10, so top moves up 10 and bottom down
     * 10.
     */
    private void adjustTouchDelegate(final Button view, float height, float width){
        Rect touchBounds = new Rect();
        view.getHitRect(touchBounds);

        if (touchBounds.height() < height) {
            int adjust = (int)((height - touchBounds.height())/2.0f);
            touchBounds.top -= adjust;
            touchBounds.bottom += adjust;
        }

        if (touchBounds.width() < width) {
            int adjust = (int)((width - touchBounds.width())/2.0f);
            touchBounds.left -= adjust;
            touchBounds.right += adjust;
        }
        TouchDelegate touchDelegate = new TouchDelegate(touchBounds, view);

        // getParent returns a ViewParent that may not be a View, and only a View can hold a
        // TouchDelegate.
        if (View.class.isInstance(view.getParent())) {
            ((View)view.getParent()).setTouchDelegate(touchDelegate);
        }

    }




    // back button default listener
    private void initBackbutton() {
        // Passing this bar lets the listener use its context to reach the hosting Activity.
        mBackButton.setOnClickListener(new BackButtonClickListener(this));
    }

    public void startProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void stopProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

}
