/*
 * Holds the register success layout's two Buttons and their LinearLayout in public final fields,
 * assigned once after ViewDataBinding receives the root. A subclass must pass backHome, goLogin
 * and parentLl in that order, and swapping the two Buttons still compiles.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Binding for activity_register_success: the content LinearLayout and its two buttons.
 */
public abstract class ActivityRegisterSuccessBinding extends ViewDataBinding {
  @NonNull
  public final Button backHome;

  @NonNull
  public final Button goLogin;

  @NonNull
  public final LinearLayout parentLl;

  protected ActivityRegisterSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backHome,
      Button goLogin,
      LinearLayout parentLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backHome = backHome;
    this.goLogin = goLogin;
    this.parentLl = parentLl;
  }
}
