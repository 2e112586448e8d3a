/*
 * Clips its children to a rounded rectangle and turns touches on it into drag and click callbacks.
 * onInterceptTouchEvent claims every gesture from the children. onTouchEvent tracks one gesture at
 * a time in downX/downY, lastX/lastY and dragging, all reset on each ACTION_DOWN.
 */
package com.alipay.mobile.artvc.utils.floating.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame with rounded corners that reports drags (raw deltas once past the touch slop) and
 * clicks (a touch that did not move) to its OnScrollListener.
 */
public class RoundAngleFrameLayout extends FrameLayout {
    public interface OnScrollListener {
        void onTouchDown();

        void onScrolled(int dX, int dY);

        void onClicked();

        void onTouchUp();
    }

    private final float radius;
    private final int touchSlop;
    private final Path clipPath = new Path();
    private OnScrollListener onScrollListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public RoundAngleFrameLayout(Context context, float radius) {
        super(context);
        this.radius = radius;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Children never receive touches; this frame handles them all.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, the frame behaves as a plain FrameLayout.
        if (onScrollListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay steady while the window itself moves by the reported
                // deltas, which view-local coordinates would not.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                onScrollListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop on either axis, the gesture stays a drag until
                // the next ACTION_DOWN. With a slop of 24 px, a 30 px move starts dragging, and
                // the first onScrolled reports 30 because lastX still equals downX.
                if (!dragging && (Math.abs(event.getRawX() - downX) > touchSlop
                        || Math.abs(event.getRawY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    onScrollListener.onScrolled((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag ends with onTouchUp, and a tap with onClicked alone. ACTION_CANCEL falls
                // to default and fires neither.
                if (dragging) {
                    onScrollListener.onTouchUp();
                } else {
                    onScrollListener.onClicked();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows the current size. Only what dispatchDraw
        // draws, the children, is clipped.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
