/*
 * Holds typed references to the thirty views of the login layout, so callers reach them without id
 * lookups. The constructor forwards the root and local field count to ViewDataBinding, then stores
 * each reference in a public final field that cannot be reassigned afterwards. A subclass supplies
 * the views by position, so the parameter order here and the subclass's casts must change
 * together.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for activity_login: the password and face login panels, their inputs and icons, and the agreement checkbox.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout accountBtn;

  @NonNull
  public final LinearLayout accountLoginLl;

  @NonNull
  public final CheckBox cbXy;

  @NonNull
  public final TextView closeTv;

  @NonNull
  public final LinearLayout faceBtn;

  @NonNull
  public final ImageView faceIdcardIv;

  @NonNull
  public final EditText faceIdcardNum;

  /**
   * Held as a plain View, so only View methods are available without a cast; passwordLine is typed
   * the same way.
   */
  @NonNull
  public final View faceLine;

  @NonNull
  public final Button faceLogin;

  @NonNull
  public final LinearLayout faceLoginLl;

  @NonNull
  public final EditText faceName;

  @NonNull
  public final ImageView faceNameIv;

  @NonNull
  public final TextView faceRegister;

  @NonNull
  public final TextView faceTv;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final ImageView idCardImg;

  @NonNull
  public final EditText idCardNum;

  @NonNull
  public final ImageView idCardOp;

  /**
   * Typed as ImageView. The text inputs are faceIdcardNum, faceName, idCardNum, passwordEt and
   * yzmEt.
   */
  @NonNull
  public final ImageView ocrIdcardNum;

  @NonNull
  public final EditText passwordEt;

  @NonNull
  public final View passwordLine;

  @NonNull
  public final Button passwordLogin;

  @NonNull
  public final TextView passwordTv;

  @NonNull
  public final ImageView pwdEtIv;

  @NonNull
  public final TextView registerTv;

  @NonNull
  public final TextView userZcTv;

  /**
   * Typed as TextView.
   */
  @NonNull
  public final TextView ysRv;

  @NonNull
  public final EditText yzmEt;

  @NonNull
  public final ImageView yzmEtIv;

  @NonNull
  public final ImageView yzmIv;

  /**
   * Parameters are ordered by field name, which differs from the layout's slot order. For example,
   * accountBtn comes first here but sits in slot 2, while closeTv sits in slot 1. Swapping two
   * parameters of the same type compiles yet binds the wrong views.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout accountBtn,
      LinearLayout accountLoginLl,
      CheckBox cbXy,
      TextView closeTv,
      LinearLayout faceBtn,
      ImageView faceIdcardIv,
      EditText faceIdcardNum,
      View faceLine,
      Button faceLogin,
      LinearLayout faceLoginLl,
      EditText faceName,
      ImageView faceNameIv,
      TextView faceRegister,
      TextView faceTv,
      TextView forgetPassword,
      ImageView idCardImg,
      EditText idCardNum,
      ImageView idCardOp,
      ImageView ocrIdcardNum,
      EditText passwordEt,
      View passwordLine,
      Button passwordLogin,
      TextView passwordTv,
      ImageView pwdEtIv,
      TextView registerTv,
      TextView userZcTv,
      TextView ysRv,
      EditText yzmEt,
      ImageView yzmEtIv,
      ImageView yzmIv) {
    // ActivityLoginBindingImpl passes 0 as the local field count, and every view field is set
    // after this call returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountBtn = accountBtn;
    this.accountLoginLl = accountLoginLl;
    this.cbXy = cbXy;
    this.closeTv = closeTv;
    this.faceBtn = faceBtn;
    this.faceIdcardIv = faceIdcardIv;
    this.faceIdcardNum = faceIdcardNum;
    this.faceLine = faceLine;
    this.faceLogin = faceLogin;
    this.faceLoginLl = faceLoginLl;
    this.faceName = faceName;
    this.faceNameIv = faceNameIv;
    this.faceRegister = faceRegister;
    this.faceTv = faceTv;
    this.forgetPassword = forgetPassword;
    this.idCardImg = idCardImg;
    this.idCardNum = idCardNum;
    this.idCardOp = idCardOp;
    this.ocrIdcardNum = ocrIdcardNum;
    this.passwordEt = passwordEt;
    this.passwordLine = passwordLine;
    this.passwordLogin = passwordLogin;
    this.passwordTv = passwordTv;
    this.pwdEtIv = pwdEtIv;
    this.registerTv = registerTv;
    this.userZcTv = userZcTv;
    this.ysRv = ysRv;
    this.yzmEt = yzmEt;
    this.yzmEtIv = yzmEtIv;
    this.yzmIv = yzmIv;
  }
}
