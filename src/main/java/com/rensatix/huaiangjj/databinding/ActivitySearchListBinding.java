/*
 * Holds the search list layout's clear ImageView, two RecyclerViews and TitleBar in public final
 * fields, set after ViewDataBinding receives the root and local field count.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_search_list: a title bar, the clear icon and the history and recommended lists.
 */
public abstract class ActivitySearchListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteIv;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final RecyclerView importList;

  @NonNull
  public final TitleBar titleBar;

  /**
   * historyList and importList share a type, so a subclass that swaps them still compiles but
   * binds each list to the other's view.
   */
  protected ActivitySearchListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deleteIv,
      RecyclerView historyList,
      RecyclerView importList,
      TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteIv = deleteIv;
    this.historyList = historyList;
    this.importList = importList;
    this.titleBar = titleBar;
  }
}
