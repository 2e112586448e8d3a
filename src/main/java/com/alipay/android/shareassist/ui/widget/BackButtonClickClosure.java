/*
 * An AspectJ AroundClosure holding the listener, the clicked view and the join point; when
 * SingleClickAspect proceeds, run unpacks them and runs the back-button click body.
 */
package com.alipay.android.shareassist.ui.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

 /**
 * 供 SingleClickAspect 调用，执行返回按钮的点击逻辑
 */

public class BackButtonClickClosure extends AroundClosure {
    public BackButtonClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BackButtonClickListener.onClickAroundBody0((BackButtonClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
