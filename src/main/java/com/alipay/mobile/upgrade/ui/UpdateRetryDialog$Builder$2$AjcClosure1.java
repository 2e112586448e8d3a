package com.alipay.mobile.upgrade.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateRetryDialog$Builder$2$AjcClosure1 extends AroundClosure {
   public UpdateRetryDialog$Builder$2$AjcClosure1(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      // The state order is listener, view, join point, matching the array built in onClick. run's
      // own args are unused.
      Object[] closureState = this.state;
      UpdateRetryDialog$Builder$2.onClick_aroundBody0((UpdateRetryDialog$Builder$2)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
      return null;
   }
}
