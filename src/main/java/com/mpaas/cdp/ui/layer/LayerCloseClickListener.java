/*
 * Click handler for the close button. Each click goes as an AspectJ join point through
 * SingleClickAspect's around advice. The handling body, onClick_aroundBody0, removes the overlay
 * and reports AdClose.
 */
package com.mpaas.cdp.ui.layer;

import android.view.View;

import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.util.AdLog;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class LayerCloseClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0;
    final AbstractLayer outer;

    static {
        ajc$preClinit();
    }

    LayerCloseClickListener(AbstractLayer abstractLayer) {
        this.outer = abstractLayer;
    }

    static final void onClick_aroundBody0(LayerCloseClickListener listener, View v, JoinPoint joinPoint) {
        // Unlike the content click, closing has no condition; close() does nothing when no view
        // with this space code is attached, yet AdClose is still reported.
        listener.outer.close();
        AdLog.d("layer closeBtn clicked!objectid:" + listener.outer.spaceObjectInfo.objectId);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClose", listener.outer.spaceInfo.spaceCode, listener.outer.spaceObjectInfo.objectId);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("AbstractLayer.java", LayerCloseClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.mpaas.cdp.ui.layer.LayerCloseClickListener", "android.view.View", "v", "", "void"), 143);
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        SingleClickAspect aspect = SingleClickAspect.aspectOf();
        try {
            AroundClosure closure = new LayerCloseClickAjcClosure(new Object[]{this, v, joinPoint});
            // The closure packs this listener, the view and the join point for the advice;
            // anything thrown, checked or not, is rethrown unchanged by sneakyThrow.
            aspect.aroundJoinPoint(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
