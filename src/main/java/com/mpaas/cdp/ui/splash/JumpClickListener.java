/*
 * Handles taps on the whole splash view in the same way as the close listener. A click becomes a
 * join point, the closure holds the listener, the view and the join point, and when
 * SingleClickAspect's around advice proceeds, the body asks the splash to jump and then to close.
 */
package com.mpaas.cdp.ui.splash;

import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class JumpClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final NormalSplash splash;

    JumpClickListener(NormalSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the casts in JumpClickAjcClosure.run: listener, then view, then
            // join point.
            Object[] args = new Object[] {this, v, joinPoint};
            aspect.aroundJoinPoint(new JumpClickAjcClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // 点击后先尝试跳转，再关闭弹层
    static final void onClick_aroundBody0(JumpClickListener listener, View v, JoinPoint joinPoint) {
        listener.splash.onClickJumpView();
        // If the jump succeeded it has already finished the activity, so closeThisSplash finds it
        // finishing and skips the AdClose report and onClose.
        listener.splash.closeThisSplash();
    }

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("NormalSplash.java", JumpClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.mpaas.cdp.ui.splash.JumpClickListener", "android.view.View", "v", "", "void"), 185);
    }

    /**
     * Lets a checked Throwable from the aspect escape onClick unchanged, because T is inferred as
     * an unchecked type where it is called.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
