/*
 * Immutable holder created when a floating window is attached. It keeps the views reported to
 * listeners, the window layout params reused on screen-size changes, and the listener for state
 * changes.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The views of a floating window, its layout params and its listener.
 */
public class FloatingParams {
    public enum FloatingPosition {LEFT, RIGHT}

    public enum RemovedReason {USER, ANOTHER_PLAYER}

    public enum UserAction {VIEW_CLICKED}

    /**
     * Stored as passed, not copied, so later changes to the caller's list show here.
     */
    private final List<View> view;
    private final ViewGroup.LayoutParams layoutParams;
    private final OnFloatingStateChangedListener listener;

    public FloatingParams(List<View> view, ViewGroup.LayoutParams layoutParams, OnFloatingStateChangedListener listener) {
        this.view = view;
        this.layoutParams = layoutParams;
        this.listener = listener;
    }

    public List<View> getView() {
        return view;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public OnFloatingStateChangedListener getListener() {
        return listener;
    }
}
