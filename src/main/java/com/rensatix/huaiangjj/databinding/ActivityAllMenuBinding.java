package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_all_menu, exposing the GridView page and the TitleBar. Both fields are
 * final and set once in the constructor.
 */
public abstract class ActivityAllMenuBinding extends ViewDataBinding {
  @NonNull
  public final GridView page;

  @NonNull
  public final TitleBar titleBar;

  protected ActivityAllMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GridView page, TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.page = page;
    this.titleBar = titleBar;
  }

  /**
   * Passes the default DataBindingComponent. attachToRoot decides whether the inflated view is
   * added to root.
   */
  @NonNull
  public static ActivityAllMenuBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityAllMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAllMenuBinding>inflateInternal(inflater, R.layout.activity_all_menu, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityAllMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  @NonNull
  public static ActivityAllMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAllMenuBinding>inflateInternal(inflater, R.layout.activity_all_menu, null, false, component);
  }

  /**
   * The view must be the root of activity_all_menu; otherwise the cast to this type can fail.
   */
  @NonNull

  public static ActivityAllMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated

  public static ActivityAllMenuBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAllMenuBinding)bind(component, view, R.layout.activity_all_menu);
  }
}
