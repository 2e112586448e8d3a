/*
 * Holds the scan result layout's TextView and TitleBar in public final fields, assigned after
 * ViewDataBinding receives the root. A subclass passes resultTv before title.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_san_result: a title bar and the scanned text.
 */
public abstract class ActivitySanResultBinding extends ViewDataBinding {
  @NonNull
  public final TextView resultTv;

  @NonNull
  public final TitleBar title;

  protected ActivitySanResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView resultTv,
      TitleBar title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resultTv = resultTv;
    this.title = title;
  }
}
