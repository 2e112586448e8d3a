/*
 * Holds direct references to the set-password screen's views, so callers can read the two password
 * inputs, toggle their icons and wire the two buttons without looking views up by id. Every
 * reference is final and is assigned once in the constructor.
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
 * Binding for activity_set_mody_pw: a title bar, the two new password inputs with their clear icons and the two buttons.
 */
public abstract class ActivitySetModyPwBinding extends ViewDataBinding {
  @NonNull
  public final Button backBt;

  @NonNull
  public final ImageView cleanNewPwd;

  @NonNull
  public final EditText reSurePassword;

  @NonNull
  public final Button sureBt;

  @NonNull
  public final ImageView sureNewPwd;

  @NonNull
  public final EditText surePassword;

  @NonNull
  public final TitleBar titleBar;

  /**
   * The subclass casts its bound-view array in exactly this parameter order, so reordering the
   * parameters means reordering those casts. The local field count passes straight to the base
   * binding.
   */
  protected ActivitySetModyPwBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backBt,
      ImageView cleanNewPwd,
      EditText reSurePassword,
      Button sureBt,
      ImageView sureNewPwd,
      EditText surePassword,
      TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBt = backBt;
    this.cleanNewPwd = cleanNewPwd;
    this.reSurePassword = reSurePassword;
    this.sureBt = sureBt;
    this.sureNewPwd = sureNewPwd;
    this.surePassword = surePassword;
    this.titleBar = titleBar;
  }
}
