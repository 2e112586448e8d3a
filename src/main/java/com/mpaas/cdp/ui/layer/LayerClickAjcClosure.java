/*
 * Lets AspectJ around advice carry on a layer click: running the closure calls the listener's
 * onClick_aroundBody0.
 */
package com.mpaas.cdp.ui.layer;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LayerClickAjcClosure extends AroundClosure { public LayerClickAjcClosure(Object[] objs) { super(objs); }

/**
 * Ignores args; state must hold the listener, the clicked view and the join point, in that order.
 */
@Override
        public Object run(Object[] args) { Object[] state = this.state;LayerClickListener listener = (LayerClickListener) state[0];View v = (View) state[1];LayerClickListener.onClick_aroundBody0(listener, v, (JoinPoint) state[2]);return null; } }
