/*
 * Carries a jump listener, its clicked view and its join point through an around advice; run
 * ignores its own argument array and calls the listener's real click body with the stored state.
 */
package com.mpaas.cdp.ui.splash;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class JumpClickAjcClosure extends AroundClosure {
    public JumpClickAjcClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        JumpClickListener.onClick_aroundBody0((JumpClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
