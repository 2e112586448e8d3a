/*
 * Sends taps on the activity's search button through SingleClickAspect's around advice before any
 * search runs. Each click builds a join point from the static descriptor and packs listener, view
 * and join point into a SearchClickListenerClosure. Whether its run, and so onClickBody and
 * searchAtUser, is reached is left to the aspect.
 */
package com.alipay.android.shareassist.ui;

import android.view.View;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
class SearchClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    final WeiboFrindListActivity activity;

    static
    {
        // Built once at class load, so every click reuses the same descriptor.
        ajc$preClinit();
    }

    SearchClickListener(WeiboFrindListActivity weiboFrindListActivity) {
        activity = weiboFrindListActivity;
    }

    private static void ajc$preClinit() {

        Factory factory = new Factory("<Unknown>", SearchClickListener.class);

        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.alipay.android.shareassist.ui.WeiboFrindListActivity$1", "android.view.View", "arg0", "", "void"), 186);

    }

    static final void onClickBody(SearchClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.searchAtUser();
    }

    // The click body runs through SingleClickAspect's around advice
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            aspect.aroundJoinPoint(new SearchClickListenerClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Erasure makes the cast to T a no-op, so any Throwable from the advice, checked ones
     * included, escapes unwrapped; the method never returns, and the outer throw only satisfies
     * flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
