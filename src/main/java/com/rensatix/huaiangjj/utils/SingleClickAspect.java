/*
 * Throttles clicks per view. The around advice wraps each method annotated with SingleClick and
 * runs it only when isSingleClick admits the click. The last allowed time lives in a tag on the
 * view, so one shared aspect instance serves all views.
 */
package com.rensatix.huaiangjj.utils;

import android.view.View;

import com.rensatix.huaiangjj.R;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.util.Calendar;

/**
 * 防止重复点击：同一个 View 在上次处理的点击后 1 秒内的点击被丢弃。
 * 织入后的监听器通过 aspectOf() 调用 aroundJoinPoint，或直接读取 TIME_TAG 自行判断。
 */
@Aspect
public class SingleClickAspect {
    private static final long MIN_CLICK_DELAY_TIME = 1000L;
    /** 上次点击时间保存在 View 的这个 tag 上，必须是应用的资源 id */
    private static int TIME_TAG = R.id.single_click_time_tag;
    private static final SingleClickAspect ajc$perSingletonInstance = new SingleClickAspect();

    public static SingleClickAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    @Around("execution(@com.rensatix.huaiangjj.utils.SingleClick * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        View view = null;
        // Any View argument counts, and the last one found wins. With none, view stays null and
        // the method body is skipped.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
            }
        }
        if (isSingleClick(view)) {
            joinPoint.proceed();
        }
    }

    /** 不经织入的 @SingleClick 方法开头调用：这次点击是否放行（放行时记下点击时间） */
    public static boolean isSingleClick(View view) {
        if (view == null) {
            return false;
        }
        Object tag = view.getTag(TIME_TAG);
        // A view that has never been clicked has no tag, so the last time is 0 and its first click
        // passes. The cast assumes nothing else stores a non-Long value under this tag.
        long lastClickTime = tag == null ? 0L : (Long) tag;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strictly greater. With the last allowed click at t, a click at t+1000
        // is dropped and one at t+1001 passes. Dropped clicks leave the tag unchanged, so the
        // window is measured from the last allowed click.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            view.setTag(TIME_TAG, currentTime);
            return true;
        }
        return false;
    }

    public static int ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG() {
        return TIME_TAG;
    }
}
