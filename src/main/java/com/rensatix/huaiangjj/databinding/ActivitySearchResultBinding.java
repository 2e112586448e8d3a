/*
 * Holds the search result layout's six views in public final fields: two LinearLayouts, a
 * NoDataView, a RecyclerView, a SmartRefreshLayout and a TitleBar. The constructor gives
 * ViewDataBinding the root and local field count first, then stores each view.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatix.huaiangjj.view.NoDataView;
import com.rensatix.huaiangjj.view.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for activity_search_result: a title bar, the refresh layout, the menu grid, the news rows and the no-data view.
 */
public abstract class ActivitySearchResultBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout havaDataLl;

  @NonNull
  public final NoDataView noHaveData;

  @NonNull
  public final RecyclerView searchGn;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final LinearLayout xwxxRl;

  /**
   * Parameters are in field-name order. havaDataLl and xwxxRl are both LinearLayouts, so swapping
   * them in a subclass compiles but binds the wrong views.
   */
  protected ActivitySearchResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout havaDataLl,
      NoDataView noHaveData,
      RecyclerView searchGn,
      SmartRefreshLayout smartRefresh,
      TitleBar titleBar,
      LinearLayout xwxxRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.havaDataLl = havaDataLl;
    this.noHaveData = noHaveData;
    this.searchGn = searchGn;
    this.smartRefresh = smartRefresh;
    this.titleBar = titleBar;
    this.xwxxRl = xwxxRl;
  }
}
