/*
 * Exposes the fragment_tq views as final fields assigned once in the constructor. A fragment gets
 * direct access to the refresh layout, the recycler and three LinearLayout containers.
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
 * Binding for fragment_tq: a title bar, the refresh layout, the menu list, the task record link, the task rows and the no-data view.
 */
public abstract class FragmentTqBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout noData;

  @NonNull
  public final RecyclerView serviceRecycler;

  /**
   * A SmartRefreshLayout from the refresh library, so the layout must declare that class at this
   * id for the cast to succeed.
   */
  @NonNull
  public final SmartRefreshLayout smartRefresh;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final LinearLayout tqJlLl;

  @NonNull
  public final LinearLayout xwxxRl;

  /**
   * Takes six view parameters in alphabetical field order. The subclass's casts depend on this
   * order, so change both together.
   */
  protected FragmentTqBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout noData,
      RecyclerView serviceRecycler,
      SmartRefreshLayout smartRefresh,
      TitleBar titleBar,
      LinearLayout tqJlLl,
      LinearLayout xwxxRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noData = noData;
    this.serviceRecycler = serviceRecycler;
    this.smartRefresh = smartRefresh;
    this.titleBar = titleBar;
    this.tqJlLl = tqJlLl;
    this.xwxxRl = xwxxRl;
  }
}
