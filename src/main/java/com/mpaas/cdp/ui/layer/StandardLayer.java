/*
 * Concrete overlay that centers the content view, places a right-aligned close button above it,
 * and starts the load from its constructor. When the load succeeds, the base callback calls this
 * class's show(). That show() scales the content to a fraction of screen width taken from the
 * object's LAYER_SCREEN_PER extra, keeping the loaded aspect ratio. It also registers a layout
 * check that closes the overlay if the content's top leaves too little room for the close button.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.util.DisplayMetricsUtil;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.R;
import com.mpaas.cdp.util.AdLog;

/**
 * 标准浮层，内容宽度按屏幕宽度的比例计算
 */
public class StandardLayer extends AbstractLayer {
    final int STANDARD_CLOSE_BTN_WIDTH = 27;
    final int STANDARD_CLOSE_LINE_HEIGHT = 24;

    RelativeLayout.LayoutParams imgParam;
    RelativeLayout.LayoutParams closeContainerParam;
    /**
     * A fixed ID lets the close container be placed ABOVE the content view through a
     * RelativeLayout rule.
     */
    private final int CONTENTVIEW_ID = 1000001;

    public StandardLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        super(ctx, spaceInfo, spaceObjectInfo);

        initView();
    }

    private void initView() {
        closeBtn.setImageResource(R.drawable.mcdp_native_close_btn);
        LinearLayout.LayoutParams closeBtnParam =
                new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, STANDARD_CLOSE_BTN_WIDTH),
                        DensityUtil.dip2px(ctx, STANDARD_CLOSE_BTN_WIDTH));
        // The bottom margin keeps 24dp between the button and the top of the content.
        closeBtnParam.bottomMargin = DensityUtil.dip2px(ctx, STANDARD_CLOSE_LINE_HEIGHT);
        closeBtnParam.gravity = Gravity.RIGHT;
        // This local container, not the inherited closeContainer field, holds the button.
        LinearLayout closeContainer = new LinearLayout(ctx);
        closeContainer.setOrientation(LinearLayout.VERTICAL);
        closeContainer.addView(closeBtn, closeBtnParam);

        contentView.setId(CONTENTVIEW_ID);
        imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentView, imgParam);

        closeContainerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeContainerParam.addRule(RelativeLayout.ABOVE, CONTENTVIEW_ID);
        addView(closeContainer, closeContainerParam);

        // Listeners and accessibility labels are wired before loadRes starts the load that ends in
        // show().
        setClickClose(closeBtn);
        setClickJump(contentView);
        setAccessibility();
        loadRes(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    boolean show() {
        if (!AdHelper.checkMainActivity(ctx, spaceInfo)) {
            return false;
        }
        // Runs after the load callback has stored contentRealSize, and changes the layout params
        // already attached to the children before the layer is added.
        calcHeight();
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                contentView.getGlobalVisibleRect(rect);
                AdLog.d("StandardLayer contentView rect:" + rect);
                // The room needed above the content uses the base 28dp button plus the 28dp line,
                // 56dp in total, not the 27dp and 24dp used in initView; a content top nearer the
                // window top than that closes the layer.
                int heitght = DensityUtil.dip2px(ctx, CLOSE_BTN_WIDTH) + DensityUtil.dip2px(ctx, CLOSE_LINE_HEIGHT);
                if (rect.top < heitght) {
                    // 内容顶部留给关闭按钮的空间不足，直接关闭浮层
                    AdLog.w("StandardLayer contentView.top invalid, close layer");
                    close();
                }
            }
        });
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

    private void calcHeight() {
        try {
            String size = SpaceObjectInfo.bizExtInfo(spaceObjectInfo, "LAYER_SCREEN_PER", "1");
            double sizeD = Double.parseDouble(size);
            // LAYER_SCREEN_PER defaults to "1", which is full screen width; for example, a
            // 1080px-wide screen with "0.8" gives minWidth 864, and a 600×900 image then gives
            // minHeight 900·864/600 = 1296.
            int minWidth = (int) (DisplayMetricsUtil.getWidthPixels(ctx) * sizeD);
            int minHeight = (int) (contentRealSize.height * 1.0 * minWidth / contentRealSize.width);

            imgParam.width = minWidth;
            imgParam.height = minHeight;
            closeContainerParam.width = minWidth;

            // A zero result falls back to WRAP_CONTENT.
            if (minWidth == 0) {
                imgParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                closeContainerParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (minHeight == 0) {
                imgParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            AdLog.d("StandardLayer contentSize:" + minWidth + " " + minHeight);
        } catch (Exception e) {
            AdLog.e("StandardLayer", e);
        }
    }

}
