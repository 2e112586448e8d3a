/*
 * Click handler for the overlay's content. Each click is passed as an AspectJ join point to
 * SingleClickAspect's around advice. The handling body, onClick_aroundBody0, opens the action URL
 * and closes the overlay when a URL is set, then reports AdClick. The static join-point
 * description is built once, when the class loads.
 */
package com.mpaas.cdp.ui.layer;

import android.text.TextUtils;
import android.view.View;

import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.util.AdLog;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class LayerClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0;
    final AbstractLayer outer;

    static {
        ajc$preClinit();
    }

    LayerClickListener(AbstractLayer abstractLayer) {
        this.outer = abstractLayer;
    }

    static final void onClick_aroundBody0(LayerClickListener listener, View v, JoinPoint joinPoint) {
        // Without an actionUrl the overlay stays open, but the click is still logged and reported
        // as AdClick.
        if (!TextUtils.isEmpty(listener.outer.spaceObjectInfo.actionUrl)) {
            AdMisc.executeAction(listener.outer.spaceInfo, listener.outer.spaceObjectInfo, listener.outer.spaceObjectInfo.actionUrl);
            listener.outer.close();
        }
        AdLog.d("layer clicked!objectid:" + listener.outer.spaceObjectInfo.objectId);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", listener.outer.spaceInfo.spaceCode, listener.outer.spaceObjectInfo.objectId);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("AbstractLayer.java", LayerClickListener.class);
        // Describes onClick as a public method (modifier flag 1) of this class that takes one View
        // named v and returns void; every join point made in onClick reuses it.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.mpaas.cdp.ui.layer.LayerClickListener", "android.view.View", "v", "", "void"), 114);
    }

    @Override
    public void onClick(View v) {
        // This listener is both the this and the target of the join point, and v is its single
        // argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        SingleClickAspect aspect = SingleClickAspect.aspectOf();
        try {
            AroundClosure closure = new LayerClickAjcClosure(new Object[]{this, v, joinPoint});
            aspect.aroundJoinPoint(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable leaves as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
