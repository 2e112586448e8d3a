/*
 * Handles taps on the first bottom tab of MainActivity by switching the activity to fragment index
 * 0. Each tap passes through a join point built for SingleClickAspect. The tap is dropped if the
 * same view last handled a tap 1000 ms or less ago. The static join point part is built once when
 * the class loads, and each click wraps it in a fresh join point holding this listener and the
 * clicked view. The only state shared across clicks is the view's tag, so any listener that uses
 * the same tag on the same view shares one timer.
 */
package com.rensatix.huaiangjj;

import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/*
 * Click listener of the first bottom tab, debounced through SingleClickAspect.
 */
class HomeRb1ClickListener implements View.OnClickListener {
    /**
     * Activity whose mIndex and showFragment are driven by handleClick.
     */
    final MainActivity activity;

    HomeRb1ClickListener(MainActivity a_activity) {
        this.activity = a_activity;
    }

    @Override
    public void onClick(View v) {
        // The click is only handled if the last handled click on this view is more than 1000ms ago
        __onClick(v);
    }

    /**
     * Static description of the onClick execution. It is set by the static initializer before any
     * instance can handle a click.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        final Class klass = HomeRb1ClickListener.class;

        final Factory factory = new Factory("MainActivity.java", klass);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.rensatix.huaiangjj.MainActivity$2", "android.view.View", "v", "", "void"), 125);
    }

    private void __onClick(View v) {
        // The clicked view is the only argument, so getArgs() in onClickWithAspect returns it.
        final JoinPoint clickJoinPointInstance = Factory.makeJP(clickJoinPoint, this, this, v);

        final SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
        final ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) clickJoinPointInstance;

        onClickWithAspect(this, v, clickJoinPointInstance, singleClickAspect, proceedingJoinPoint);
    }

    private static final void onClickWithAspect(final HomeRb1ClickListener obj, final View v, final JoinPoint clickJoinPoint, final SingleClickAspect singleClickAspect, final ProceedingJoinPoint proceedingJoinPoint) {
        final Object[] args = proceedingJoinPoint.getArgs();

        View view = null;
        // If several View arguments were present the last one would win; makeJP above passes
        // exactly one.
        for (final Object arg : args) {
            if (arg instanceof View) {
                view = ((View) arg);
            }
        }

        // Never let view be null.
        if (view == null) {
            return;
        }

        // The time of the last handled click is kept as a tag on the view
        final Object preTagObj = view.getTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG());
        // A view that has never been clicked has no tag, so preTime is 0 and its first tap passes
        // the check.
        final long preTime = preTagObj == null ? 0L : ((Long) preTagObj).longValue();
        final long now = Calendar.getInstance().getTimeInMillis();
        // Example: a tap handled at 10,000 ms and a new tap at 10,800 ms give 800, so the new tap
        // is dropped and the tag is left alone. A tap at 11,001 ms gives 1,001 and is handled.
        // Dropped taps never extend the window.
        if (now - preTime > 1000L) {
            // The tag is written before handleClick, so the window starts at this tap even if
            // handling throws.
            view.setTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG(),
                    Long.valueOf(now));

            handleClick(obj, v, proceedingJoinPoint);
        }
    }

    private static final void handleClick(HomeRb1ClickListener obj, View v, JoinPoint clickJoinPoint) {
        // Index 0 is the first entry of MainActivity's fragment list. showFragment reads mIndex,
        // so it has to be set before that call.
        obj.activity.mIndex = 0;
        obj.activity.showFragment();
    }
}
