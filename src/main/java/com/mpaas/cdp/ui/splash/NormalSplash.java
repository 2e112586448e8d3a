/*
 * Builds a full-screen translucent advertisement overlay for a host activity. The constructor
 * picks a Lottie or image content view, and initView lays it out with a skip label, wires the
 * click handlers and the countdown, then starts the resource load. Only when the load succeeds
 * does show attach the overlay to the activity's content root, once per space code, and report
 * AdShow. A tap on the overlay asks the callback to jump, and the skip label or the end of the
 * countdown closes it. Both paths finish the host activity and report to AdSpaceBehaviorManager.
 */
package com.mpaas.cdp.ui.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.common.logging.api.DeviceInfo;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.R;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.DeviceUtil;
import com.mpaas.cdp.util.TimeUtil;

import java.util.List;

public class NormalSplash extends RelativeLayout {
    private static final String COUNTDOWN_TAG = "#cdtime#";

    /**
     * Distinct single-bit flags, so setBehaviors can OR several of them into ShowType.showType.
     */
    public static final int STYLE_HIDE_NONE = 0X01;
    public static final int STYLE_HIDE_BY_CLICK_CLOSE = 0X02;
    public static final int STYLE_HIDE_AUTO = 0X04;
    public static final int STYLE_HIDE_BY_CLICK = 0X08;
    public static final int STYLE_COUNT_DOWN = 0X20;
    public static final int STYLE_JUMP_ENABLE = 0X10;
    protected final int IMG_WIDTH = 253;
    protected final int IMG_HEIGHT = 316;
    protected final int TEXT_HEIGHT = 53;
    protected final int CLOSE_BTN_WIDTH = 30;
    protected final int CLOSE_LINE_HEIGHT = 28;
    final String BACKGROUND_COLOR = "#c0000000";
    protected Activity ctx;

    protected SpaceInfo spaceInfo;
    protected SpaceObjectInfo spaceObjectInfo;
    private ISplashCallback mSplashCallback;
    //居中的容器
    protected LinearLayout centerContainer;
    //居中容器的布局参数
    protected RelativeLayout.LayoutParams centerContainerParam;
    // 关闭图标
    protected ImageView closeBtn;
    private int hoverTime = 0;
    private ShowType type = new ShowType();
    private long startTime;
    private ILayoutContent mILayoutContent;
    protected AbstractLayer.ResType resType;
    protected View contentView;
    protected AbstractLayer.ContentSize contentRealSize;

    private TextView skipTextView;
    private String contentString = "跳过 %s";
    /**
     * Elapsed seconds are recomputed from startTime on each tick rather than counted, so resetting
     * startTime restarts the count. For example, with hoverTime 5 and 2300 ms elapsed, 2300/1000 =
     * 2 and the label shows 3; at 5000 ms it shows 0 and closes the splash instead of posting
     * again.
     */
    private Runnable countDownLoop = new Runnable() {
        @Override
        public void run() {
            int countdown = (int) (TimeUtil.currentTimeMillis() - startTime) / 1000;
            int showTime = hoverTime - countdown;
            if (showTime < 0) {
                showTime = 0;
            }
            skipTextView.setText(String.format(contentString, showTime));
            if (showTime > 0) {
                postDelayed(countDownLoop, 1000);
            } else {
                autoCloseSplash();
            }
        }
    };

    public NormalSplash(final Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo
        spaceObjectInfo) {
        super(ctx);
        this.ctx = ctx;
        this.spaceInfo = spaceInfo;
        this.spaceObjectInfo = spaceObjectInfo;

        // Any content type other than the Lottie constant falls back to an image.
        resType = CdpConstant.CONTENT_TYPE_LOTTIE.equals(spaceObjectInfo.contentType) ?
            AbstractLayer.ResType.LOTTIE : AbstractLayer.ResType.IMAGE;
        setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        //居中的容器
        centerContainer = new LinearLayout(ctx);
        centerContainer.setOrientation(LinearLayout.VERTICAL);
        centerContainerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
            .WRAP_CONTENT);
        centerContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerContainerParam.addRule(RelativeLayout.CENTER_VERTICAL);

        centerContainer.setPadding(0, DensityUtil.dip2px(ctx, 58), 0, 0);
        closeBtn = new ImageView(ctx);
        // This same substance both creates contentView here and later loads its resource in
        // loadImage.
        mILayoutContent = SubstanceCreator.create(resType);
        contentView = mILayoutContent.createView(ctx, spaceInfo, spaceObjectInfo);
        // Clickable and focusable, so the overlay takes touches and focus instead of the activity
        // beneath it.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        AccessibilityUtil.setContentDesc(this, "全屏广告");
        // Must run after centerContainer and closeBtn exist, because it reads their ids.
        lockAccessibilityFocus();//无障碍适配
        initView();
    }

    /**
     * 5.1 及以上设置无障碍焦点的遍历顺序
     */
    private void lockAccessibilityFocus() {
        try {
            // Links this view, centerContainer and closeBtn with both after and before links so
            // that focus traversal follows their order; a throwable from these calls is only
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//无障碍焦点帮助
                setAccessibilityTraversalAfter(centerContainer.getId());
                centerContainer.setAccessibilityTraversalAfter(closeBtn.getId());
                closeBtn.setAccessibilityTraversalAfter(getId());

                setAccessibilityTraversalBefore(closeBtn.getId());
                closeBtn.setAccessibilityTraversalBefore(centerContainer.getId());
                centerContainer.setAccessibilityTraversalBefore(getId());
            }
        } catch (Throwable e) {
            AdLog.e("lockAccessibilityFocus", e);
        }

    }

    /**
     * 自动关闭弹层
     */
    private void autoCloseSplash() {
        closeThisSplash();
    }

    /**
     * Order matters: setBehaviors fills type before setShowType reads it, and skipTextView exists
     * before setCloseView and setShowType use it. loadRes comes last, so the view is fully wired
     * before the load callback can show it.
     */
    private void initView() {
        setBehaviors(spaceObjectInfo.behaviors);
        int screenWidth = DeviceInfo.getInstance(getContext()).getScreenWidth();
        int screenHeight = DeviceInfo.getInstance(getContext()).getScreenHeight();

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentParams);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(contentView, contentParams);

        skipTextView = createSkipTextView();
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.rightMargin = DensityUtil.dip2px(ctx, 20f);
        // Places the label near the bottom. Example: a 1920 px screen at density 3 loses 252 px
        // for 84 dp and, say, a 126 px navigation bar, giving a top margin of 1542.
        skipParams.topMargin =
            screenHeight - DensityUtil.dip2px(ctx, 84) - DeviceUtil.getNavigationBarHeight(
                MCdpApi.API.api().getApplicationContext());
        skipParams.addRule(ALIGN_PARENT_RIGHT);
        addView(skipTextView, skipParams);

        setCloseView(skipTextView);

        // The whole overlay is the jump target, while the skip label handles its own clicks and
        // closes instead.
        setJumpView(this);
        setShowType();
        setAccessibility();
        loadRes(screenWidth, screenHeight);
    }

    private void setJumpView(View jumpView) {
        if (jumpView == null) {
            return;
        }
        jumpView.setOnClickListener(new JumpClickListener(this));
    }

    /**
     * With no callback nothing happens. When onJump returns true, the click is reported as AdClick
     * and the host activity is finished.
     */
    final void onClickJumpView() {
        if (mSplashCallback == null) {
            AdLog.d("splash call back is null ,so not jump" + spaceObjectInfo.objectId);
            return;
        }
        if (mSplashCallback.onJump(spaceInfo)) {//可以跳转
            reportAd("layer clicked!objectid:", "AdClick");
            justFinishSplash();
        }

    }

    private void reportAd(String msg, String event) {
        AdLog.d(msg + spaceObjectInfo.objectId);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(event, spaceInfo.spaceCode, spaceObjectInfo.objectId);
    }

    private void setCloseView(TextView skipTextView) {
        skipTextView.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Reports AdClose and calls onClose only when this call itself finished the activity; a null
     * or already finishing activity stops it early.
     */
    final void closeThisSplash() {
        if (!justFinishSplash()) {
            AdLog.d("justFinishSplash return false ,please check activity");
            return;
        }
        reportAd("layer closeBtn clicked!objectid:", "AdClose");
        if (mSplashCallback != null) {
            mSplashCallback.onClose(spaceInfo);
        }
    }

    /**
     * @return true：已调用 finish 结束当前页面
     */
    private boolean justFinishSplash() {
        // Returning false for an activity that is missing or already finishing keeps a second jump
        // or close from reporting again.
        if (ctx == null) {
            return false;
        }
        if (ctx.isFinishing()) {
            return false;
        }
        ctx.finish();
        return true;
    }

    private TextView createSkipTextView() {
        TextView tv = new TextView(getContext());
        // A colour string that Color.parseColor cannot parse makes it throw here.
        if (!TextUtils.isEmpty(spaceObjectInfo.textColor)) {
            tv.setTextColor(Color.parseColor(spaceObjectInfo.textColor));
        } else {
            tv.setTextColor(Color.parseColor("#000041"));
        }
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setBackgroundResource(R.drawable.mcp_splash_round_img);
        return tv;
    }

    private void setShowType() {
        // ShowType starts with STYLE_COUNT_DOWN and setBehaviors only ORs bits onto a fresh
        // ShowType, so the countdown branch is the one taken.
        if ((type.showType & STYLE_COUNT_DOWN) == STYLE_COUNT_DOWN) {
            hoverTime = type.hoverTime;
            countDownTime();
        } else {
            skipTextView.setVisibility(GONE);
        }
    }

    private void countDownTime() {
        // hoverTime comes only from a CLOSE_AFTER_MOMENT behaviour; without one it stays 0, so the
        // label shows plain skip text and nothing closes on its own.
        if (hoverTime <= 0) {
            AdLog.e("count less than 0");
            skipTextView.setText("跳过");
            return;
        }

        // startTime is still 0 during construction, so it is set here; show overwrites it once the
        // overlay is attached, which restarts the count.
        if (startTime <= 0) {
            startTime = TimeUtil.currentTimeMillis();
        }
        if (startTime > 0) {
            int countdown = (int) (TimeUtil.currentTimeMillis() - startTime) / 1000;
            int showTime = hoverTime - countdown;
            if (showTime < 0) {
                showTime = 0;
            }
            skipTextView.setText(String.format(contentString, showTime));
            // The first tick comes after one second, and the loop continues until it reaches 0 or
            // the view detaches.
            postDelayed(countDownLoop, 1000);
        }
    }

    private static class ShowType {
        int showType = STYLE_COUNT_DOWN;//默认是倒计时的

        /**
         * Seconds before the overlay closes on its own, copied from the behaviour's showTimes.
         */
        int hoverTime;
    }

    /**
     * Builds a fresh ShowType and replaces type only when the list is non-empty, so a null or
     * empty list keeps the default countdown with hoverTime 0. Unknown behaviours add nothing, and
     * if several CLOSE_AFTER_MOMENT entries appear, the last one's showTimes wins.
     */
    private void setBehaviors(List<SpaceObjectBehavior> spaceObjectBehaviors) {
        if (spaceObjectBehaviors == null || spaceObjectBehaviors.isEmpty()) {
            return;
        }
        ShowType tmpShowType = new ShowType();
        for (SpaceObjectBehavior spaceObjectBehavior : spaceObjectBehaviors) {
            if (CdpConstant.BEHAVIOR_ALWAYS.equals(spaceObjectBehavior.behavior)) {
                tmpShowType.showType |= STYLE_HIDE_NONE;
            } else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT.equals(spaceObjectBehavior.behavior)
                || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLOSE.equals(spaceObjectBehavior.behavior)
                || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLOSE.equals(spaceObjectBehavior.behavior)) {
                tmpShowType.showType |= STYLE_HIDE_BY_CLICK_CLOSE;
            } else if ("CLOSE_AFTER_JUMP".equals(spaceObjectBehavior.behavior)) {
                tmpShowType.showType |= STYLE_HIDE_BY_CLICK;
            } else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_MOMENT.equals(spaceObjectBehavior.behavior)) {
                tmpShowType.showType |= STYLE_HIDE_AUTO;
                tmpShowType.hoverTime = spaceObjectBehavior.showTimes;
            }
        }
        if (!TextUtils.isEmpty(spaceObjectInfo.actionUrl)) {
            tmpShowType.showType |= STYLE_JUMP_ENABLE;
        }
        this.type = tmpShowType;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending countdown tick so that it cannot update the label or finish the
        // activity after the view is removed.
        removeAllCallbacks();
    }

    private void removeAllCallbacks() {
        removeCallbacks(countDownLoop);
    }

    /**
     * 下载图片
     */
    protected void loadImage(int screenWidth, int screenHeight, View views) {

        // onSuccess stores the real size first, then attaches the overlay; if show refuses, no
        // AdShow is reported.
        mILayoutContent.loadImage(screenWidth, screenHeight, views, spaceObjectInfo.getHrefUrl(), new ILayoutContentLoadCallback() {
            @Override
            public void onSuccess(AbstractLayer.ContentSize realSize) {
                contentRealSize = realSize;
                if (!show()) {
                    AdLog.w("layer had show " + spaceInfo.spaceCode);
                    return;
                }
                AdLog.d("layer show!objectid:" + spaceObjectInfo.objectId);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", spaceInfo.spaceCode,
                    spaceObjectInfo.objectId);
            }

        });
    }

    //下载资源的方法，可覆盖
    protected void loadRes(int screenWidth, int screenHeight) {
        loadImage(screenWidth, screenHeight, contentView);
    }

    //有关无障碍友好的部分，可覆盖
    protected void setAccessibility() {
        if (closeBtn != null) {
            AccessibilityUtil.setContentDesc(closeBtn, "关闭");
        }
        if (contentView != null) {
            AdMisc.setAccessibilityInfo(contentView, spaceObjectInfo);
        }

    }

    boolean show() {
        // When the AdHelper check fails, the overlay stays detached and nothing is reported.
        if (!AdHelper.checkMainActivity(ctx, spaceInfo)) {
            return false;
        }
        ViewGroup rootView = (ViewGroup) ctx.findViewById(android.R.id.content);
        // A view already tagged with this space code in the content root means this space is
        // showing, so a second overlay returns false instead of stacking.
        if (rootView.findViewWithTag(spaceInfo.spaceCode) != null) {
            return false;
        }
        setTag(spaceInfo.spaceCode);
        // Resets the countdown origin to the moment the overlay is attached.
        startTime = TimeUtil.currentTimeMillis();
        rootView.addView(this);
        AdHelper.recordLastPopupAdInMainActivity(ctx, this);//记录最近弹出的广告
        return true;
    }

    public ISplashCallback getSplashCallback() {
        return mSplashCallback;
    }

    public void setSplashCallback(ISplashCallback mSplashCallback) {
        this.mSplashCallback = mSplashCallback;
    }

    private boolean isCanJump(int showType) {
        return (showType & STYLE_JUMP_ENABLE) == STYLE_JUMP_ENABLE;
    }

    /**
     * onJump's result decides whether AdClick is reported and the activity finished; onClose
     * follows only a close that finished the activity.
     */
    public interface ISplashCallback {

        boolean onJump(SpaceInfo spaceInfo);

        void onClose(SpaceInfo spaceInfo);
    }
}
