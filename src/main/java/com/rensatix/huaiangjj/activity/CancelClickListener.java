/*
 * Closes the search screen when its cancel text is tapped, but only if more than 1000 ms have
 * passed since the last accepted tap on that view. onClick wraps the click in a join point built
 * from the static part that the static block prepares. onClickAdvice finds the clicked View among
 * the join point's arguments and compares the current time with the time stored in that view's
 * TIME_TAG tag. When the click passes, it stores the new time and then calls doClick.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CancelClickListener implements android.view.View.OnClickListener {
    /**
     * Set once by preClinit when the class loads; every instance reuses it to build the join point
     * for each click.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final SearchListActivity activity;
    private static void preClinit() {
        Factory factory = new Factory("SearchListActivity.java", CancelClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.rensatix.huaiangjj.activity.SearchListActivity$1", "android.view.View", "v", "", "void"), 63);
    }
    static {
        preClinit();
    }

    /**
     * Passes v as the only argument, so onClickAdvice finds v as the View.
     */
    @Override
    public void onClick(View v) {
// 创建连接点
        JoinPoint joinPoint = Factory.makeJP(this.joinPoint, this, this, v);
// 获取切面实例
        SingleClickAspect aspect = SingleClickAspect.aspectOf();
// 执行方法的前后操作
        onClickAdvice(this, v, joinPoint, aspect, (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickAdvice(CancelClickListener outListener, View v,
                                            JoinPoint joinPoint, SingleClickAspect aspect,
                                            ProceedingJoinPoint proceedingJoinPoint) {
// 获取方法参数
        Object[] args = proceedingJoinPoint.getArgs();
// 解析方法上参数
        View view = null;
        // If more than one View were present, the last one would win.
        for (Object o : args) {
            if (o instanceof View) {
                view = (View) o;
            }
        }
        if (null != view) {

            Object tag = view.getTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG());
            long lastTime = 0L;
            // A view that has never been clicked has no tag, so it is compared against 0 and the
            // click passes.
            if (null != tag) {
                lastTime = (long) tag;
            }
            // Example: with a stored time of 20000, a tap at 20900 is ignored, while a tap at
            // 21001 runs and the tag becomes 21001.
            long currentTime = Calendar.getInstance().getTimeInMillis();
// 过滤连续点击, 距上次执行超过1000毫秒才执行
            if (currentTime - lastTime > 1000) {
// 设置最后一次执行的时间, 并且执行OnClick中的方法
                view.setTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG(), currentTime);
                // Runs only after the new time has been stored on the view.
                doClick(outListener,v, proceedingJoinPoint);
            }
        }
    }

    /**
     * Holds the search activity so doClick can finish it.
     */
    CancelClickListener(SearchListActivity searchListActivity) {
        activity = searchListActivity;
    }

    private static final void doClick(CancelClickListener outListener, View v,
                                      org.aspectj.lang.JoinPoint joinPoint) {
        outListener.activity.finish();
    }


}
