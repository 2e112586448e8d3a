/*
 * Holds the listener, clicked view and join point for SingleClickAspect's around advice; run
 * ignores its arguments, unpacks state slots 0, 1 and 2 in that order, and calls the
 * negative-button body.
 */
package com.alipay.mobile.upgrade.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NegativeButtonClickAjcClosure extends AroundClosure {
   public NegativeButtonClickAjcClosure(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      NegativeButtonClickListener.onClick_aroundBody0((NegativeButtonClickListener)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
      return null;
   }
}
