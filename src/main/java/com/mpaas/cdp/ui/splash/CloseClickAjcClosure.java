/*
 * Carries a close listener, its clicked view and its join point through an around advice, so that
 * when the advice proceeds, run calls the listener's real click body with those stored values.
 */
package com.mpaas.cdp.ui.splash;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CloseClickAjcClosure extends AroundClosure {
    public CloseClickAjcClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CloseClickListener.onClick_aroundBody0((CloseClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
