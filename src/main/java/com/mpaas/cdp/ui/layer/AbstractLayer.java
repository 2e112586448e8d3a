/*
 * Base full-screen ad overlay. It is a dimmed RelativeLayout that builds its content view through
 * an ILayoutContent chosen by content type and loads the resource. Only after a successful load
 * does it attach itself to the activity's content root. show() and close() share one key, the
 * space code stored as the view tag, so show() refuses to add a second view under that tag and
 * close() removes whichever view carries it. Subclasses add their views in the constructor and
 * then call loadRes; the load callback stores contentRealSize before calling show(), which
 * subclasses may override to size the content.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;

/**
 * 全屏浮层抽象类
 */
public abstract class AbstractLayer extends AURelativeLayout {
    /**
     * ARGB string: alpha c0 out of ff gives black at roughly 75% opacity behind the content.
     */
    final String BACKGROUND_COLOR = "#c0000000";
    protected final int TEXT_HEIGHT = 53;
    protected final int CLOSE_BTN_WIDTH = 28;
    protected final int CLOSE_LINE_HEIGHT = 28;
    protected View contentView;

    protected Activity ctx;
    protected SpaceInfo spaceInfo;
    /**
     * Intrinsic content size from the loader's onSuccess; it stays null until a load succeeds, and
     * StandardLayer reads it when sizing.
     */
    protected ContentSize contentRealSize;

    protected SpaceObjectInfo spaceObjectInfo;
    protected ResType resType;

    protected LinearLayout centerContainer;
    protected RelativeLayout.LayoutParams centerContainerParam;


    protected ImageView closeBtn;
    protected LinearLayout closeContainer;

    protected ImageView closeLine;
    protected TextView textView;

    private ILayoutContent mILayoutContent;

    public enum ResType {
        IMAGE, LOTTIE
    }

    public static class ContentSize {
        public int width;
        public int height;
    }

    public AbstractLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        super(ctx);
        this.ctx = ctx;
        this.spaceInfo = spaceInfo;
        this.spaceObjectInfo = spaceObjectInfo;
        // Any contentType other than the Lottie constant, including null, falls back to IMAGE.
        this.resType = TextUtils.equals(spaceObjectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE) ? ResType.LOTTIE : ResType.IMAGE;

        setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

        centerContainer = new LinearLayout(ctx);
        centerContainer.setOrientation(LinearLayout.VERTICAL);
        centerContainerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerContainerParam.addRule(RelativeLayout.CENTER_VERTICAL);

        centerContainer.setPadding(0, DensityUtil.dip2px(ctx, 56), 0, 0);

        closeBtn = new ImageView(ctx);

        // The strategy object is kept because loadImage later goes back to the same instance that
        // created contentView.
        mILayoutContent = SubstanceCreator.create(resType);
        contentView = mILayoutContent.createView(ctx, spaceInfo, spaceObjectInfo);
        // 让自己消费点击事件，不可透传到下层
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        AccessibilityUtil.setContentDesc(this, "全屏广告");

        lockAccessibilityFocus();
    }

    /**
     * 锁定无障碍焦点的遍历顺序，使其只在浮层内部循环
     **/
    private void lockAccessibilityFocus() {
        // The after/before links form one cycle, layer → close button → center container → layer,
        // so screen-reader traversal wraps within these views; the calls exist only from Lollipop
        // MR1, and any failure is logged rather than thrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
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
     * A null view is ignored; clicks on the given view go to LayerClickListener, which acts on the
     * object's actionUrl.
     */
    protected void setClickJump(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new LayerClickListener(this));
    }

    protected void setAccessibility() {
        if (closeBtn != null) {
            AccessibilityUtil.setContentDesc(closeBtn, "关闭");
        }
        if (contentView != null) {
            AdMisc.setAccessibilityInfo(contentView, spaceObjectInfo);
        }
    }

    protected void setClickClose(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new LayerCloseClickListener(this));
    }

    /**
     * Subclasses call this after their views are added; it loads into contentView with the given
     * bounds.
     */
    protected void loadRes(int width, int height) {
        loadImage(width, height, contentView);
    }

    protected void loadImage(final int width, final int height, View view) {
        // The size is stored before show() because an override may size the content from it; when
        // show() refuses (wrong activity or a view already tagged with this space code), the
        // AdShow feedback is skipped, so only attached overlays are reported.
        mILayoutContent.loadImage(width, height, view, spaceObjectInfo.getHrefUrl(), new ILayoutContentLoadCallback() {
            @Override
            public void onSuccess(ContentSize contentSize) {
                contentRealSize = contentSize;
                if (!AbstractLayer.this.show()) {
                    AdLog.w("layer had show " + spaceInfo.spaceCode);
                    return;
                }
                AdLog.d("layer show!objectid:" + spaceObjectInfo.objectId);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow",
                        spaceInfo.spaceCode, spaceObjectInfo.objectId);
            }
        });
    }

    /**
     * Removes by tag lookup rather than removing this directly, so it does nothing when nothing is
     * attached; once onDetachedFromWindow has cleared ctx the lookup throws, and the catch hides
     * the layer instead.
     */
    void close() {
        try {
            ViewGroup root = ctx.findViewById(android.R.id.content);
            View exist = root.findViewWithTag(spaceInfo.spaceCode);
            if (exist != null) {
                root.removeView(exist);
            }
        } catch (Exception e) {
            AdLog.e("layer close error", e);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Two checks must pass: AdHelper.checkMainActivity must accept the activity, and no view in
     * the content root may already carry this space code; the tag is set before addView so later
     * show() and close() calls find this instance.
     */
    boolean show() {
        if (!AdHelper.checkMainActivity(ctx, spaceInfo)) {
            return false;
        }
        ViewGroup root = ctx.findViewById(android.R.id.content);
        View exist = root.findViewWithTag(spaceInfo.spaceCode);
        if (exist != null) {
            return false;
        }
        setTag(spaceInfo.spaceCode);
        root.addView(this);
        AdHelper.recordLastPopupAdInMainActivity(ctx, this);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the activity reference on detach stops the layer from holding it; any later
        // method that reaches ctx sees null.
        ctx = null;
    }
}
