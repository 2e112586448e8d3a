/*
 * Fed each touch event by its owner, it records the finger's raw position and the parent's margins
 * on down, then moves the parent by the finger's offset once it passes the touch slop. On up it
 * reports a tap or a long press only if nothing moved. The down fields belong to one gesture, so
 * each gesture must begin with ACTION_DOWN.
 */
package com.mpaas.cdp.ui.floatview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drags a view's parent by its left and top margins, kept within a border, and tells taps, long
 * presses, moves and releases apart.
 */
public class TouchMoveDetector {

    public interface Callback {
        void onClick(View view);

        void onLongClick(View view, MotionEvent event);

        void onMove(View view, MotionEvent event, int left, int top);

        void onPressDown(View view, MotionEvent event);

        void onRelease(View view, MotionEvent event);
    }

    private final Callback mCallback;
    private int mMinLeft;
    private int mMaxLeft;
    private int mMinTop;
    private int mMaxTop;
    private float mDownX;
    private float mDownY;
    private int mDownLeft;
    private int mDownTop;
    private boolean mMoved;

    public TouchMoveDetector(Callback callback) {
        mCallback = callback;
    }

    /**
     * Margins are clamped to these bounds on every move. Until this is called all four are 0, so a
     * drag pins the parent at 0,0.
     */
    public void setBorder(int minLeft, int maxLeft, int minTop, int maxTop) {
        mMinLeft = minLeft;
        mMaxLeft = maxLeft;
        mMinTop = minTop;
        mMaxTop = maxTop;
    }

    /**
     * @param parent the view that moves; its layout params must be margin params
     */
    public boolean onTouch(View view, MotionEvent event, View parent) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDownLeft = lp.leftMargin;
                mDownTop = lp.topMargin;
                mMoved = false;
                mCallback.onPressDown(view, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // Below the slop nothing moves, so a small jitter still counts as a tap. Once
                // mMoved is set the slop is no longer checked, so the drag follows the finger even
                // back inside it.
                if (!mMoved && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    return true;
                }
                mMoved = true;
                // Offsets are measured from the down point, not the last event, so rounding never
                // adds up. For example, a down margin of 100, dx of 250.7 and a maxLeft of 300
                // give min(300, 350), which is 300.
                lp.leftMargin = Math.max(mMinLeft, Math.min(mMaxLeft, mDownLeft + (int) dx));
                lp.topMargin = Math.max(mMinTop, Math.min(mMaxTop, mDownTop + (int) dy));
                parent.setLayoutParams(lp);
                mCallback.onMove(view, event, lp.leftMargin, lp.topMargin);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    // Hold time comes from event timestamps: a finger held still for at least the
                    // long press timeout gets onLongClick instead of onClick.
                    if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        mCallback.onLongClick(view, event);
                    } else {
                        mCallback.onClick(view);
                    }
                }
                mCallback.onRelease(view, event);
                return true;
            // A cancelled gesture gets no click, only the release.
            case MotionEvent.ACTION_CANCEL:
                mCallback.onRelease(view, event);
                return true;
            default:
                return false;
        }
    }
}
