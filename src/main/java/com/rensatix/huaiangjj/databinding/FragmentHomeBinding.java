/*
 * Gives the home fragment final references to its header texts and eye icon, the menu grid, the
 * rolling text view and the row containers, all set once in the constructor. Holding these
 * references lets a fragment update texts and attach an adapter to the grid without repeated id
 * lookups.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.view.RollTextView;
import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for fragment_home: a title bar, the balance header, the menu grid, the ticker and the news and video rows.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountTv;

  @NonNull
  public final ImageView eyeIv;

  @NonNull
  public final LinearLayout headerLl;

  @NonNull
  public final TextView headerTitle;

  /**
   * A GridView, so its cells come from an adapter set on it rather than from child views in the
   * layout.
   */
  @NonNull
  public final GridView menuRl;

  @NonNull
  public final TextView moneyTv;

  @NonNull
  public final LinearLayout rdzxLl;

  @NonNull
  public final LinearLayout spzlLl;

  @NonNull
  public final LinearLayout spzlRl;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Typed as the project's RollTextView, so the layout must declare that class for this id.
   */
  @NonNull
  public final RollTextView wxtsRt;

  @NonNull
  public final LinearLayout zxdtRl;

  /**
   * Takes twelve view parameters in alphabetical field order, and the subclass's casts are written
   * to match that order.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountTv,
      ImageView eyeIv,
      LinearLayout headerLl,
      TextView headerTitle,
      GridView menuRl,
      TextView moneyTv,
      LinearLayout rdzxLl,
      LinearLayout spzlLl,
      LinearLayout spzlRl,
      TitleBar titleBar,
      RollTextView wxtsRt,
      LinearLayout zxdtRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountTv = accountTv;
    this.eyeIv = eyeIv;
    this.headerLl = headerLl;
    this.headerTitle = headerTitle;
    this.menuRl = menuRl;
    this.moneyTv = moneyTv;
    this.rdzxLl = rdzxLl;
    this.spzlLl = spzlLl;
    this.spzlRl = spzlRl;
    this.titleBar = titleBar;
    this.wxtsRt = wxtsRt;
    this.zxdtRl = zxdtRl;
  }
}
