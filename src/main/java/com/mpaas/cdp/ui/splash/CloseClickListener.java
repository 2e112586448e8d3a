/*
 * Handles taps on the splash's skip label. Each click is wrapped in a join point and handed to
 * SingleClickAspect's around advice, and the real body that closes the splash runs only when that
 * advice proceeds through CloseClickAjcClosure. The static join point that describes onClick is
 * built once, when the class is initialised, so it exists before any click arrives.
 */
package com.mpaas.cdp.ui.splash;

import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CloseClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final NormalSplash splash;

    CloseClickListener(NormalSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the casts in CloseClickAjcClosure.run: listener, then view,
            // then join point.
            Object[] args = new Object[] {this, v, joinPoint};
            aspect.aroundJoinPoint(new CloseClickAjcClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void onClick_aroundBody0(CloseClickListener listener, View v, JoinPoint joinPoint) {
        listener.splash.closeThisSplash();
    }

    static {
        // Runs at class initialisation so that ajc$tjp_0 is already set when Factory.makeJP reads
        // it in onClick.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("NormalSplash.java", CloseClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.mpaas.cdp.ui.splash.CloseClickListener", "android.view.View", "v", "", "void"), 217);
    }

    /**
     * Rethrows any Throwable unchanged; T is inferred as an unchecked type at the call site, so
     * checked exceptions leave onClick without a throws clause, and the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
