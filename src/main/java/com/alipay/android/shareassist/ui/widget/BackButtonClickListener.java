/*
 * The default back-button listener. onClick builds an AspectJ join point and wraps it with its
 * arguments in a BackButtonClickClosure, then passes it to SingleClickAspect's around advice. When
 * the advice proceeds, onClickAroundBody0 hides the soft keyboard and calls onBackPressed on the
 * title bar's context if it is an Activity.
 */
package com.alipay.android.shareassist.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

 /**
 * hook返回按钮点击事件，收起输入法
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
class BackButtonClickListener implements View.OnClickListener  {
	final APTitleBar titleBar;
    
    BackButtonClickListener(APTitleBar titleBar){
        this.titleBar = titleBar;
    }

    // 点击交由 SingleClickAspect 处理后再执行 onClickAroundBody0
    @Override
    public void onClick(View v) {
        try{
            // The static part is created in the static initializer, so it is set before any click.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, joinPoint};
            aspect.aroundJoinPoint(new BackButtonClickClosure(args).linkClosureAndJoinPoint(69648));
        }catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Casting to the generic T lets a checked Throwable be thrown without wrapping or declaring
     * it; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Any exception here, including a missing input service or a null context, is swallowed, so
     * the back press is skipped silently.
     */
    static final void onClickAroundBody0(BackButtonClickListener listener, View v, JoinPoint joinPoint) {
        try{
            Context context = listener.titleBar.getContext();
            InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);//强制隐藏键盘
            
            if (context != null && context instanceof Activity) {
                ((Activity)context).onBackPressed();
            }                
        }catch(Exception e) {}
    }
    
    
    private static void initStaticParts() {
        Factory factory = new Factory("<Unknown>", BackButtonClickListener.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.alipay.android.shareassist.ui.widget.APTitleBar$1", "android.view.View", "arg0", "", "void"), 390);
    }

	private static org.aspectj.lang.JoinPoint.StaticPart onClickStaticPart;
    
    static {
        initStaticParts();
    }
    
}
