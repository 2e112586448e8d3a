package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_dk_info. It exposes a title bar, a SmartRefreshLayout, the RecyclerView
 * serviceRecycler, the view line1, and two LinearLayouts, noData and xwxxRl.
 */
public abstract class ActivityDkInfoBinding extends ViewDataBinding {
  @NonNull
  public final View line1;

  @NonNull
  public final LinearLayout noData;

  @NonNull
  public final RecyclerView serviceRecycler;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final LinearLayout xwxxRl;

  /**
   * The parameter order here must match the argument order in the Impl constructor.
   * _localFieldCount is the number of watched observable fields, which the Impl passes as 0.
   */
  protected ActivityDkInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View line1, LinearLayout noData, RecyclerView serviceRecycler,
      SmartRefreshLayout smartRefresh, TitleBar titleBar, LinearLayout xwxxRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.line1 = line1;
    this.noData = noData;
    this.serviceRecycler = serviceRecycler;
    this.smartRefresh = smartRefresh;
    this.titleBar = titleBar;
    this.xwxxRl = xwxxRl;
  }

  /**
   * Passes the default DataBindingComponent. attachToRoot decides whether the inflated view is
   * added to root.
   */
  @NonNull
  public static ActivityDkInfoBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityDkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDkInfoBinding>inflateInternal(inflater, R.layout.activity_dk_info, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityDkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  @NonNull
  public static ActivityDkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDkInfoBinding>inflateInternal(inflater, R.layout.activity_dk_info, null, false, component);
  }

  /**
   * The view must be the root of activity_dk_info; otherwise the cast to this type can fail.
   */
  @NonNull
  public static ActivityDkInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   */
  @Deprecated
  public static ActivityDkInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDkInfoBinding)bind(component, view, R.layout.activity_dk_info);
  }
}
