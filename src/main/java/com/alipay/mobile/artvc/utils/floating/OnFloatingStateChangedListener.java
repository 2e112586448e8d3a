/*
 * Callbacks for a floating window's life: attach with the screen size in dip, attach failure, and
 * detach before and after removal with a reason. Also size toggles, user actions, moves and
 * background changes.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.view.View;

import java.util.List;

public interface OnFloatingStateChangedListener {
    void onChangeWindowSize(List<View> views, boolean isSmall);

    void onUserAction(List<View> views, FloatingParams.UserAction userAction);

    void onMove(int x, int y);

    void onBackground(List<View> views, boolean isBackground);

    void onAttachedToWindow(List<View> allViews, int screenWidthDip, int screenHeightDip);

    void onPreDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason);

    void onPostDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason);

    void onAttachedError(List<View> views, Throwable t);
}
