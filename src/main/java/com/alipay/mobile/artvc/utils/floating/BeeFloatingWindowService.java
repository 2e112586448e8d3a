/*
 * Keeps one process-wide floating window that shows a running call timer. getInstance creates it
 * lazily. addToWindow builds overlay layout params, adds the inherited container to the window
 * manager, starts the chronometer and reports the screen size to the listener. removeFromWindow
 * reverses that and notifies the listener before and after. mAttached and mWindowParams are the
 * shared state: attach sets both and detach clears both, while screenSizeChanged and
 * updateViewLayout do nothing unless attached. destroy drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating call window over other apps: a rounded frame showing the call duration, added to
 * the window manager at the given size and position.
 */
public class BeeFloatingWindowService extends BeeFloatingBaseService {
    /**
     * Guarded by the class lock, which both static synchronized getInstance and destroy hold.
     */
    private static BeeFloatingWindowService instance;
    private final Chronometer mChronometer;
    private WindowManager mWindowManager;
    private boolean mAttached;

    public static synchronized BeeFloatingWindowService getInstance(Context context) {
        if (instance == null) {
            instance = new BeeFloatingWindowService(context);
        }
        return instance;
    }

    /**
     * The chronometer fills the inherited container, so the container's window size is the timer's
     * size.
     */
    private BeeFloatingWindowService(Context context) {
        super(context);
        mChronometer = new Chronometer(context);
        mChronometer.setGravity(Gravity.CENTER);
        mContainer.addView(mChronometer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The call start, in System.currentTimeMillis() time. */
    public void setBaseTime(long baseTime) {
        // Converts a wall-clock start into the elapsedRealtime clock the Chronometer counts from.
        // A call begun 5000 ms ago gives a base 5000 ms before now, so the timer shows 00:05.
        mChronometer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - baseTime));
    }

    @Override
    public synchronized boolean addToWindow(Context context, FloatingParams.FloatingPosition position, int x, int y,
            OnFloatingStateChangedListener listener) {
        List<View> views = new ArrayList<>();
        views.add(mChronometer);
        // A second attach returns true without touching the window or calling the listener.
        if (mAttached) {
            return true;
        }
        try {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Android O and later need TYPE_APPLICATION_OVERLAY for windows over other apps, while
            // older releases use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Top-left gravity makes the x and y set by adjustParamDimension offsets from the
            // screen's top-left corner.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            mFloatingPosition = position;
            adjustParamDimension(params, position, x, y);
            mWindowParams = new FloatingParams(views, params, listener);
            // A failure here, such as a missing overlay permission, lands in the catch with
            // mAttached still false and the chronometer not started.
            mWindowManager.addView(mContainer, params);
            mChronometer.start();
            mAttached = true;
            float density = context.getResources().getDisplayMetrics().density;
            if (listener != null) {
                // Screen pixels are divided by density to give dip. For example, 1080 px at
                // density 3.0 becomes 360.
                listener.onAttachedToWindow(views, (int) (mScreenSize.x / density), (int) (mScreenSize.y / density));
            }
            return true;
        } catch (Throwable t) {
            Log.E(TAG, "addToWindow failed, " + t.getMessage());
            if (listener != null) {
                listener.onAttachedError(views, t);
            }
            return false;
        }
    }

    @Override
    public boolean removeFromWindow(FloatingParams.RemovedReason reason) {
        // Uses the views stored at attach time. When nothing is attached, the overload returns
        // false.
        return removeFromWindow(mWindowParams != null ? mWindowParams.getView() : null, reason);
    }

    @Override
    public synchronized boolean removeFromWindow(List<View> views, FloatingParams.RemovedReason reason) {
        if (!mAttached) {
            return false;
        }
        // Read before mWindowParams is cleared, so the post-detach call still reaches the
        // listener.
        OnFloatingStateChangedListener listener = mWindowParams != null ? mWindowParams.getListener() : null;
        if (listener != null) {
            listener.onPreDetachFromWindow(views, reason);
        }
        mChronometer.stop();
        mWindowManager.removeView(mContainer);
        mAttached = false;
        mWindowParams = null;
        if (listener != null) {
            listener.onPostDetachFromWindow(views, reason);
        }
        return true;
    }

    @Override
    public synchronized boolean screenSizeChanged(Context context) {
        if (!mAttached || mWindowParams == null) {
            return false;
        }
        ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
        // Recomputes size and position from the saved side and the inherited video size, then
        // pushes them to the attached window.
        adjustParamDimension(params, mFloatingPosition, mVideoWidth, mVideoHeight);
        updateViewLayout(mContainer, params);
        return true;
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // Skipped when detached, since WindowManager.updateViewLayout throws for a view it does
        // not hold.
        if (mAttached) {
            mWindowManager.updateViewLayout(view, params);
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Uses the same class lock as static synchronized getInstance, so clearing and lazy
        // creation do not interleave.
        synchronized (BeeFloatingWindowService.class) {
            instance = null;
        }
    }
}
