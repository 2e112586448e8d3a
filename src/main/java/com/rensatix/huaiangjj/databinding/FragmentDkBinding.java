/*
 * Exposes the fragment_dk layout's views as final fields that the constructor fills once. A
 * fragment can then reach the refresh layout, the recycler and the containers directly, without id
 * lookups.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatix.huaiangjj.view.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for fragment_dk: a title bar, the refresh layout, the loan rows, the menu list and the no-data view.
 */
public abstract class FragmentDkBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout havaDataLl;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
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
   * Arguments arrive in this order from the subclass's casts, so a change on either side must be
   * matched on the other.
   */
  protected FragmentDkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout havaDataLl,
      View line1,
      LinearLayout noData,
      RecyclerView serviceRecycler,
      SmartRefreshLayout smartRefresh,
      TitleBar titleBar,
      LinearLayout xwxxRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.havaDataLl = havaDataLl;
    this.line1 = line1;
    this.noData = noData;
    this.serviceRecycler = serviceRecycler;
    this.smartRefresh = smartRefresh;
    this.titleBar = titleBar;
    this.xwxxRl = xwxxRl;
  }
}
