/*
 * Holds typed references to the main layout's fragment container and four tabs, each tab being a
 * LinearLayout with an ImageView and a TextView. The constructor hands the root and local field
 * count to ViewDataBinding, then stores the thirteen views in public final fields, in the
 * parameter order a subclass must follow.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for activity_main: the fragment container and the four bottom tabs, each a LinearLayout with an icon and a label.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final LinearLayout homeRb1;

  @NonNull
  public final ImageView homeRb1Iv;

  @NonNull
  public final TextView homeRb1Text;

  @NonNull
  public final LinearLayout homeRb2;

  @NonNull
  public final ImageView homeRb2Iv;

  @NonNull
  public final TextView homeRb2Text;

  /**
   * Tab fields are numbered 1, 2, 4 and 5; no field carries the number 3.
   */
  @NonNull
  public final LinearLayout homeRb4;

  @NonNull
  public final ImageView homeRb4Iv;

  @NonNull
  public final TextView homeRb4Text;

  @NonNull
  public final LinearLayout homeRb5;

  @NonNull
  public final ImageView homeRb5Iv;

  @NonNull
  public final TextView homeRb5Text;

  /**
   * Parameters run in field-name order, which keeps each tab's container, icon and label next to
   * each other.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout fragment,
      LinearLayout homeRb1,
      ImageView homeRb1Iv,
      TextView homeRb1Text,
      LinearLayout homeRb2,
      ImageView homeRb2Iv,
      TextView homeRb2Text,
      LinearLayout homeRb4,
      ImageView homeRb4Iv,
      TextView homeRb4Text,
      LinearLayout homeRb5,
      ImageView homeRb5Iv,
      TextView homeRb5Text) {
    // ActivityMainBindingImpl passes 0 as the local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragment = fragment;
    this.homeRb1 = homeRb1;
    this.homeRb1Iv = homeRb1Iv;
    this.homeRb1Text = homeRb1Text;
    this.homeRb2 = homeRb2;
    this.homeRb2Iv = homeRb2Iv;
    this.homeRb2Text = homeRb2Text;
    this.homeRb4 = homeRb4;
    this.homeRb4Iv = homeRb4Iv;
    this.homeRb4Text = homeRb4Text;
    this.homeRb5 = homeRb5;
    this.homeRb5Iv = homeRb5Iv;
    this.homeRb5Text = homeRb5Text;
  }
}
