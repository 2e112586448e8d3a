/*
 * Empties the search history when the delete icon is tapped, ignoring repeat taps within 1000 ms
 * on that view. onClick wraps the tap in a join point built from the static part that preClinit
 * prepares when the class loads. onClickAdvice keeps the last-accepted time in a tag on the
 * clicked view and calls doClick only when the gap exceeds 1000 ms. doClick changes the activity's
 * own history list in place, so the adapter bound to it still sees the list. It then saves the
 * emptied list under the same preferences key that SearchListActivity reads in onResume.
 */
package com.rensatix.huaiangjj.activity;

import android.view.View;

import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.SpUtils;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClearHistoryClickListener implements android.view.View.OnClickListener {
    /**
     * Shared by all instances and filled before any click by the static initializer.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final SearchListActivity activity;
    private static void preClinit() {
        Factory factory = new Factory("SearchListActivity.java", ClearHistoryClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.rensatix.huaiangjj.activity.SearchListActivity$3", "android.view.View", "v", "", "void"), 93);
    }
    static {
        preClinit();
    }

    /**
     * v is the only argument in the join point, and it is the View that the throttle reads.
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

    ClearHistoryClickListener(SearchListActivity searchListActivity) {
        activity = searchListActivity;
    }

    private static final void onClickAdvice(ClearHistoryClickListener outListener, View v,
                                            JoinPoint joinPoint, SingleClickAspect aspect,
                                            ProceedingJoinPoint proceedingJoinPoint) {
// 获取方法参数
        Object[] args = proceedingJoinPoint.getArgs();
// 解析方法上参数
        View view = null;
        // Keeps the last View argument, which here is v.
        for (Object o : args) {
            if (o instanceof View) {
                view = (View) o;
            }
        }
        if (null != view) {

            Object tag = view.getTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG());
            long lastTime = 0L;
            // With no tag yet, lastTime stays 0 and the first tap is always accepted.
            if (null != tag) {
                lastTime = (long) tag;
            }
            // Example: a stored time of 1000 followed by a tap at 1999 gives a gap of 999, which
            // is ignored; a tap at 2001 clears the history.
            long currentTime = Calendar.getInstance().getTimeInMillis();
// 过滤连续点击, 距上次执行超过1000毫秒才执行
            if (currentTime - lastTime > 1000) {
// 设置最后一次执行的时间, 并且执行OnClick中的方法
                view.setTag(SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG(), currentTime);
                doClick(outListener,v, proceedingJoinPoint);
            }
        }
    }


    /**
     * Clearing the list in place matters because historyAdapter was built on this same list
     * object.
     */
    private static final void doClick(ClearHistoryClickListener outListener, View v,
                                      org.aspectj.lang.JoinPoint joinPoint) {
        outListener.activity.historyList.clear();
        // The adapter is null until initAdapter has run, so refresh only when it exists.
        if (outListener.activity.historyAdapter != null) {
            outListener.activity.historyAdapter.notifyDataSetChanged();
        }
        // Saves the empty list so that the next onResume reload also finds no history.
        SpUtils.putSpString(SearchListActivity.class.getSimpleName(), GsonUtils.listToJson(outListener.activity.historyList));
    }

}
