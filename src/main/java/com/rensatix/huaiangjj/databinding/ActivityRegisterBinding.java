/*
 * Holds typed references to the register layout's eight views in public final fields. The
 * constructor sets them once, after ViewDataBinding receives the root and local field count. A
 * subclass passes the views by position in this parameter order.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatix.huaiangjj.view.TitleBar;

/**
 * Binding for activity_register: a title bar, the ID number input with its icons, the agreement icon and the buttons.
 */
public abstract class ActivityRegisterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView aggreeXy;

  @NonNull
  public final ImageView idCardImg;

  @NonNull
  public final EditText idCardNum;

  @NonNull
  public final ImageView idCardOp;

  @NonNull
  public final Button registerBt;

  @NonNull
  public final TextView registerTv;

  @NonNull
  public final TextView showMsg;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Parameters are in field-name order. Three of them are ImageViews, so swapping aggreeXy,
   * idCardImg or idCardOp in a caller compiles but binds the wrong view.
   */
  protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView aggreeXy,
      ImageView idCardImg,
      EditText idCardNum,
      ImageView idCardOp,
      Button registerBt,
      TextView registerTv,
      TextView showMsg,
      TitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aggreeXy = aggreeXy;
    this.idCardImg = idCardImg;
    this.idCardNum = idCardNum;
    this.idCardOp = idCardOp;
    this.registerBt = registerBt;
    this.registerTv = registerTv;
    this.showMsg = showMsg;
    this.titleBar = titleBar;
  }
}
