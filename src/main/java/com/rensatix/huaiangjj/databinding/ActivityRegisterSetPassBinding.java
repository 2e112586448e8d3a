/*
 * Holds the set password layout's six views in public final fields: two EditTexts, two ImageViews,
 * a Button and a TitleBar. The constructor passes the root and local field count to
 * ViewDataBinding first, then assigns each view as given.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_register_set_pass: a title bar, the two login password inputs with their clear icons and the button.
 */
public abstract class ActivityRegisterSetPassBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cleanSet;

  @NonNull
  public final ImageView cleanSure;

  @NonNull
  public final Button passwordLogin;

  @NonNull
  public final EditText setPassword;

  @NonNull
  public final EditText surePassword;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Parameters are in field-name order. A subclass must pass the two ImageViews and the two
   * EditTexts in exactly this sequence, because swaps between same-typed views still compile.
   */
  protected ActivityRegisterSetPassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cleanSet,
      ImageView cleanSure,
      Button passwordLogin,
      EditText setPassword,
      EditText surePassword,
      TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cleanSet = cleanSet;
    this.cleanSure = cleanSure;
    this.passwordLogin = passwordLogin;
    this.setPassword = setPassword;
    this.surePassword = surePassword;
    this.titleBar = titleBar;
  }
}
