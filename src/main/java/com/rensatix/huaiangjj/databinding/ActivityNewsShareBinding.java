package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_news_share: a title bar and the WebView that shows the news page.
 */
public abstract class ActivityNewsShareBinding extends ViewDataBinding {
  @NonNull
  public final WebView newWebview;

  @NonNull
  public final TitleBar titleBar;

  protected ActivityNewsShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView newWebview,
      TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.newWebview = newWebview;
    this.titleBar = titleBar;
  }
}
