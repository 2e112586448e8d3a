/*
 * Handles the back arrow on the scan result screen, ignoring any tap that comes within 1000 ms of
 * the last accepted tap on the same view and otherwise finishing the activity. A click builds a
 * join point from the shared static part and hands it to onClickAdvice. onClickAdvice reads the
 * view's last-run time from a tag keyed by SingleClickAspect's TIME_TAG, updates that tag and only
 * then calls doClick. The time is stored on the view itself, so the throttle applies per view
 * rather than per listener.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements android.view.View.OnClickListener {

    /**
     * Shared by every instance and set once by preClinit in the static block, so it is ready
     * before the first click.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final SacnResultActivity activity;
    private static void preClinit() {
        Factory factory = new Factory("SacnResultActivity.java", BackClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.rensatix.huaiangjj.activity.SacnResultActivity$1", "android.view.View", "v", "", "void"), 24);
    }

    static {
        preClinit();
    }

    /**
     * The listener is passed as both this and target and v as the only argument, so getArgs in
     * onClickAdvice yields just v.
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

    BackClickListener(SacnResultActivity sacnResultActivity) {
        activity = sacnResultActivity;
    }

    private static final void doClick(BackClickListener outListener, View v,
                                      org.aspectj.lang.JoinPoint joinPoint) {
        outListener.activity.finish();
    }


    // 在 onClickAdvice 方法中处理过滤规则逻辑, 正常执行的事件处理内容放到 doClick 方法里面
    private static final void onClickAdvice(BackClickListener outListener, View v,
                                            JoinPoint joinPoint, SingleClickAspect aspect,
                                            ProceedingJoinPoint proceedingJoinPoint) {
// 获取方法参数
        Object[] args = proceedingJoinPoint.getArgs();
// 解析方法上参数
        View view = null;
        // Keeps the last View in the arguments; with the arguments built in onClick this is v.
        for (Object o : args) {
            if (o instanceof View) {
                view = (View) o;
            }
        }
        // When no View is found, the click is dropped and doClick is not run.
        if (null != view) {

            Object tag = view.getTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG());
            long lastTime = 0L;
            // A view with no tag yet keeps lastTime at 0, so its first click always passes the
            // check.
            if (null != tag) {
                lastTime = (long) tag;
            }
            // Example: with a tag of 5000, a click at 5800 (a gap of 800) is dropped and leaves
            // the tag alone, while a click at 6100 (a gap of 1100) runs and sets the tag to 6100.
            long currentTime = Calendar.getInstance().getTimeInMillis();
// 过滤连续点击, 距上次执行超过1000毫秒才执行
            if (currentTime - lastTime > 1000) {
// 设置最后一次执行的时间, 并且执行OnClick中的方法
                view.setTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG(), currentTime);
                // The tag is written before this call, so a click that throws still starts a new
                // 1000 ms window.
                doClick(outListener,v, proceedingJoinPoint);
            }
        }
    }

}
