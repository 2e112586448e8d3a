/*
 * Holds the listener, clicked view and join point for SingleClickAspect's around advice; run
 * ignores its arguments, reads state slots 0, 1 and 2, and calls the positive-button body.
 */
package com.alipay.mobile.upgrade.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PositiveButtonClickAjcClosure extends AroundClosure {
   public PositiveButtonClickAjcClosure(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      PositiveButtonClickListener.onClick_aroundBody0((PositiveButtonClickListener)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
      return null;
   }
}
