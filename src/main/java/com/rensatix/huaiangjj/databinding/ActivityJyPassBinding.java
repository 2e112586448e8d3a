package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_jy_pass. It exposes two EditTexts, setJyPassword and sureJyPassword, two
 * ImageViews, cleanSet and cleanSure, the Button passwordLogin and a title bar.
 */
public abstract class ActivityJyPassBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cleanSet;

  @NonNull
  public final ImageView cleanSure;

  @NonNull
  public final Button passwordLogin;

  @NonNull
  public final EditText setJyPassword;

  @NonNull
  public final EditText sureJyPassword;

  @NonNull
  public final TitleBar titleBar;

  /**
   * The parameter order is fixed by the binding's constructor call, and each argument is assigned
   * to the field of the same name. Reordering the parameters silently swaps same-typed views, such
   * as the two EditTexts.
   */
  protected ActivityJyPassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cleanSet, ImageView cleanSure, Button passwordLogin, EditText setJyPassword,
      EditText sureJyPassword, TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cleanSet = cleanSet;
    this.cleanSure = cleanSure;
    this.passwordLogin = passwordLogin;
    this.setJyPassword = setJyPassword;
    this.sureJyPassword = sureJyPassword;
    this.titleBar = titleBar;
  }

  /**
   * Passes the default DataBindingComponent. attachToRoot decides whether the inflated view is
   * added to root.
   */
  @NonNull
  public static ActivityJyPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  @NonNull
  public static ActivityJyPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityJyPassBinding>inflateInternal(inflater, R.layout.activity_jy_pass, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityJyPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  @NonNull
  public static ActivityJyPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityJyPassBinding>inflateInternal(inflater, R.layout.activity_jy_pass, null, false, component);
  }

  /**
   * The view must be the root of activity_jy_pass; otherwise the cast to this type can fail.
   */
  @NonNull
  public static ActivityJyPassBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  public static ActivityJyPassBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityJyPassBinding)bind(component, view, R.layout.activity_jy_pass);
  }
}
