/*
 * Shows a promotional floating view over an Activity's content area. init stores the space and
 * object info, picks Lottie or image content, builds the content view and starts loading it; show
 * runs only from the load's success callback. show checks the activity and skips the work when a
 * view tagged with the same space code is already present. Otherwise it sizes the view and adds it
 * to the content FrameLayout at a position from AdFloatViewLocation. It also replaces the click
 * listener with a touch detector that lets the view be dragged within borders and snapped to a
 * side edge, while clicks still run onImageClick.
 */
package com.mpaas.cdp.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AdLog;
import com.rensatix.huaiangjj.utils.SingleClick;

import java.util.Map;

public class AdFloatView extends AUFrameLayout {
    /**
     * Both paddings are dp values that initTouchMoveDetector converts to pixels for the top and
     * bottom drag limits.
     */
    private static final int TOP_PADDING = 72;
    private static final int BOTTOEM_PADDING = 80;
    /**
     * Fallback size in pixels, not converted from dp, used by show when the space gives a width or
     * height of zero or less.
     */
    public static final int LOTTIE_WIDTH = 144;
    public static final int LOTTIE_HEIGHT = 144;
    /**
     * Set in init to LOTTIE when the object's content type equals CONTENT_TYPE_LOTTIE and to IMAGE
     * otherwise; it selects which ILayoutContent SubstanceCreator builds.
     */
    protected AbstractLayer.ResType resType;
    private ILayoutContent mILayoutContent;
    private View imageView;
    private SpaceObjectInfo mSpaceObjectInfo;
    private SpaceInfo mSpaceInfo;
    private String mTraceId;

    private Context mContext;
    /**
     * Set by show from the space size, and read by initTouchMoveDetector for the drag borders, so
     * show must set them first.
     */
    int floatViewHeight;
    int floatViewWidth;

    public AdFloatView(Context context) {
        super(context);
        mContext = context;
    }

    public AdFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AdFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Call once after construction; loading starts here and ends in show on success, and a
     * non-Activity context makes initView throw IllegalArgumentException.
     */
    public void init(String traceId, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, Map<String, Bitmap> bitmapCache){
        this.mSpaceInfo = spaceInfo;
        this.mSpaceObjectInfo = spaceObjectInfo;
        this.mTraceId = traceId;
        this.resType = TextUtils.equals(mSpaceObjectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE)
                ? AbstractLayer.ResType.LOTTIE : AbstractLayer.ResType.IMAGE;
        initView(bitmapCache);
    }

    private void initView(Map<String, Bitmap> bitmapCache){
        // Checked before anything is built because show and the touch detector cast the context to
        // Activity.
        if(!(mContext instanceof Activity)){
            throw new IllegalArgumentException("AdFloatView must use activity context");
        }
        mILayoutContent = SubstanceCreator.create(this.resType, true);
        mILayoutContent.setBitmapCache(bitmapCache);
        imageView = mILayoutContent.createView(mContext, mSpaceInfo, mSpaceObjectInfo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override @SingleClick
            public void onClick(View v) {
                onImageClick(v);
            }
        });
        addView(imageView);
        // Passes the largest int as both size bounds; the view is attached only from the success
        // callback, so nothing is shown until the content loads.
        loadImage(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Shared by the click listener set in initView and the touch detector's click callback. It
     * runs the action and sends AdClick feedback only when the object has a non-empty actionUrl;
     * the debug log runs in every case.
     */
    final void onImageClick(View v){
        if(mSpaceObjectInfo != null && !TextUtils.isEmpty(mSpaceObjectInfo.actionUrl)){
            AdMisc.executeAction(mSpaceInfo, mSpaceObjectInfo, mSpaceObjectInfo.actionUrl);
            AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);
        }
        AdLog.d("AdFloatView clicked!objectid:"+mSpaceObjectInfo.objectId);
    }

    /**
     * Only the click and release callbacks do anything; move, long click and press down are empty.
     */
    private void initTouchMoveDetector(){
        TouchMoveDetector touchMoveDetector = new TouchMoveDetector(new TouchMoveDetector.Callback() {

            public void onClick(View paramView) {
                onImageClick(paramView);
            }

            public void onLongClick(View paramView, MotionEvent paramMotionEvent) {

            }

            public void onMove(View paramView, MotionEvent paramMotionEvent, int paramInt1, int paramInt2) {

            }

            public void onPressDown(View paramView, MotionEvent paramMotionEvent) {

            }

            // Snap the view to the nearer horizontal screen edge on release.
            public void onRelease(View paramView, MotionEvent paramMotionEvent) {
                // Compares the view's horizontal center with half the screen width; with a screen
                // 1080 wide, x 700 and view width 144, the center 772 exceeds 540, so leftMargin
                // animates to 1080 - 144 = 936 over 500 ms.
                float locationX = AdFloatView.this.getX() + (AdFloatView.this.getWidth() / 2);
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                if(locationX > (width / 2)){
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin, width - AdFloatView.this.getWidth());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame writes the animated value into leftMargin and reapplies
                            // the layout params so the parent lays the view out again.
                            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)getLayoutParams());
                            lp.leftMargin = (int)animation.getAnimatedValue();
                            setLayoutParams(lp);
                            invalidate();
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                }else{
                    // Left half or exact middle: leftMargin animates from its current value to 0.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)getLayoutParams());
                            lp.leftMargin = (int)animation.getAnimatedValue();
                            setLayoutParams(lp);
                            invalidate();
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                }
            }
        });

        Rect rect = new Rect();
        // If a view with id android.R.id.tabs is inside the content, its height is taken off the
        // bottom limit; 0 when there is none.
        View tabs = ((Activity)mContext).findViewById(android.R.id.content).findViewById(android.R.id.tabs);
        ((Activity)mContext).findViewById(android.R.id.content).getDrawingRect(rect);
        int tabsHeight = tabs == null ? 0 : tabs.getHeight();
        // TOP_PADDING and BOTTOEM_PADDING are both converted from dp. With rect.bottom 2000,
        // height 144, density 1 and no tabs, the bottom line is 2000 - 144 - 80 = 1776.
        int bottomLine = rect.bottom - floatViewHeight - DensityUtil.dip2px(mContext, AdFloatView.BOTTOEM_PADDING) - tabsHeight;
        int topLine = DensityUtil.dip2px(mContext, AdFloatView.TOP_PADDING);
        // The horizontal limits keep the whole view inside the content's drawing rect, so the
        // right limit is rect.right minus the view width.
        touchMoveDetector.setBorder(rect.left,rect.right - floatViewWidth,topLine,bottomLine);

        // Removing the click listener leaves clicks to the detector's onClick callback alone.
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The parent passed to the detector is this AdFloatView, since imageView was added
                // to it in initView.
                View parent = (View)view.getParent();
                return touchMoveDetector.onTouch(view, motionEvent, parent);
            }
        });
    }

    /**
     * On success, show is posted to the UI thread through AdExecutorService because it adds views
     * and reads layout.
     */
    protected void loadImage(int paramInt1, int paramInt2) {
        mILayoutContent.loadImage(paramInt1, paramInt2,
                this.imageView,
                mSpaceObjectInfo.getHrefUrl(),
                new ILayoutContentLoadCallback() {
                    @Override
                    public void onSuccess(
                            AbstractLayer.ContentSize paramAnonymousContentSize) {
                        AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                show();
                            }
                        });
                    }
                });
    }

    void show(){
        // Stops early when AdHelper.checkMainActivity rejects this activity for the space.
        if(!AdHelper.checkMainActivity((Activity)mContext, mSpaceInfo)){
            return;
        }
        ViewGroup container = ((Activity)mContext).findViewById(android.R.id.content);
        // The space code tag prevents duplicates: if a view with this tag already exists in the
        // content, nothing is added and no AdShow feedback is sent.
        if(container.findViewWithTag(mSpaceInfo.spaceCode) != null){
            return;
        }
        setTag(mSpaceInfo.spaceCode);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Space width and height are used directly as pixel sizes; for example a width of 0
        // becomes 144.
        floatViewHeight = mSpaceInfo.height;
        floatViewWidth = mSpaceInfo.width;

        if(floatViewHeight <= 0){
            floatViewHeight = LOTTIE_HEIGHT;
        }
        if(floatViewWidth <= 0){
            floatViewWidth = LOTTIE_WIDTH;
        }
        // Must follow the size setup, because the drag borders are built from floatViewWidth and
        // floatViewHeight.
        initTouchMoveDetector();

        // NO_GRAVITY makes the margins place the view at the point computed from the screen size
        // and the space location; when the content is not a FrameLayout the view is not added, but
        // the recording and feedback below still run.
        if(container instanceof FrameLayout){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(floatViewWidth, floatViewHeight);
            layoutParams.gravity = Gravity.NO_GRAVITY;
            layoutParams.topMargin = AdFloatViewLocation.locationTop(height, mSpaceInfo.location);
            layoutParams.leftMargin = AdFloatViewLocation.locationLeft(width, floatViewWidth, mSpaceInfo.location);
            container.addView(this, layoutParams);
            if(container.isDirty()){
                container.invalidate();
            }
        }
        // After placement, records this view for the activity, reports AdShow, and registers the
        // space under its code with FloatViewManager.
        AdHelper.recordLastFloatViewInMainActivity((Activity)mContext, this);
        AdLog.d("AdFloatView show!objectid:"+ mSpaceObjectInfo.objectId+ ", width: " + floatViewWidth + ", height: " + floatViewHeight);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);
        FloatViewManager.ShowingFloatViewInfo info = new FloatViewManager.ShowingFloatViewInfo();
        info.spaceInfo = mSpaceInfo;
        FloatViewManager.addShowingInfo(info.spaceInfo.spaceCode, info);
    }

    /**
     * Uses equals against the stored info; with nothing stored, any non-null argument counts as
     * new.
     */
    public boolean isNewSpaceInfo(SpaceInfo spaceInfo) {
        if(mSpaceInfo == null){
            return spaceInfo != null;
        }
        return !mSpaceInfo.equals(spaceInfo);
    }

    /**
     * Sends another AdShow feedback for the current space and object without adding or moving the
     * view.
     */
    public void notifyHasShowed(){
        AdLog.d("layer notifyHasShowed!objectid:"+mSpaceObjectInfo.objectId);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);
    }
}
