/*
 * Handles taps on the retry dialog's negative button. onClick builds an AspectJ join point, packs
 * this listener, the view and that join point into a NegativeButtonClickAjcClosure, and hands it
 * to SingleClickAspect's around advice. The body in onClick_aroundBody0 runs only when the advice
 * proceeds through that closure; it then calls the Builder's negative DialogInterface listener
 * with BUTTON_NEGATIVE and dismisses the dialog.
 */
package com.alipay.mobile.upgrade.ui;

import android.content.DialogInterface;
import android.view.View;

import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NegativeButtonClickListener implements View.OnClickListener {
   /**
    * Filled once by the static initializer below, before any onClick can pass it to
    * Factory.makeJP.
    */
   private static JoinPoint.StaticPart ajc$tjp_0 = null;
   final UpdateRetryDialog.Builder builder;
   final UpdateRetryDialog dialog;

   static {
      ajc$preClinit();
   }

   NegativeButtonClickListener(UpdateRetryDialog.Builder builder, UpdateRetryDialog dialog) {
      this.builder = builder;
      this.dialog = dialog;
   }

   private static void ajc$preClinit() {
      Factory factory = new Factory("UpdateRetryDialog.java", NegativeButtonClickListener.class);
      ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.alipay.mobile.upgrade.ui.NegativeButtonClickListener", "android.view.View", "arg0", "", "void"), 154);
   }

   static final void onClick_aroundBody0(NegativeButtonClickListener listener, View view, JoinPoint joinPoint) {
      // The listener runs before dismiss, so if it throws,
      // the dialog stays open.
      listener.builder.negativeButtonClickListener.onClick(listener.dialog, DialogInterface.BUTTON_NEGATIVE);
      listener.dialog.dismiss();
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
         SingleClickAspect aspect = SingleClickAspect.aspectOf();
         // Slot order must match the casts in NegativeButtonClickAjcClosure.run: listener at 0,
         // view at 1, join point at 2; any other order fails with ClassCastException when the
         // advice proceeds.
         Object[] state = new Object[]{this, view, joinPoint};
         aspect.aroundJoinPoint((new NegativeButtonClickAjcClosure(state)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         // aroundJoinPoint is declared to throw Throwable, so checked exceptions arrive here too
         // and leave onClick unchanged.
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without wrapping it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
