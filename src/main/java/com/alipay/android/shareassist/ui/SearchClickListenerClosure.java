/*
 * Carries one click's captured listener, view and join point; when the advice proceeds, run
 * ignores its arguments and passes that state, in that order, to onClickBody.
 */
package com.alipay.android.shareassist.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchClickListenerClosure extends AroundClosure {

    public SearchClickListenerClosure(Object[] _state) {
        super(_state);
    }

    @Override
    public Object run(Object[] _args) {
        Object[] state = this.state;
        SearchClickListener.onClickBody((SearchClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
