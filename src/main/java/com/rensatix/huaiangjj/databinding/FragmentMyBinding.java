/*
 * Gives the fragment_my layout's labels, rows, version text and logout button final references,
 * assigned once in the constructor so that listeners and texts can be set directly.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for fragment_my: the login label, the setting rows, the version label and the logout button.
 */
public abstract class FragmentMyBinding extends ViewDataBinding {
  /**
   * Like most rows here, this is typed as TextView; updateLl is the only row declared as a
   * container that can hold child views.
   */
  @NonNull
  public final TextView callPhoneLl;

  @NonNull
  public final TextView loginTv;

  @NonNull
  public final TextView myMessageSet;

  @NonNull
  public final TextView myMoneyRsult;

  @NonNull
  public final Button outLogin;

  @NonNull
  public final TextView passwordManager;

  @NonNull
  public final TextView qlhcLl;

  @NonNull
  public final TextView settingLl;

  @NonNull
  public final LinearLayout updateLl;

  @NonNull
  public final TextView userInfoLl;

  @NonNull
  public final TextView versionTv;

  @NonNull
  public final TextView yjfkLl;

  /**
   * Takes twelve view parameters in alphabetical field order, matched one to one by the subclass's
   * casts, so reorder both together.
   */
  protected FragmentMyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView callPhoneLl,
      TextView loginTv,
      TextView myMessageSet,
      TextView myMoneyRsult,
      Button outLogin,
      TextView passwordManager,
      TextView qlhcLl,
      TextView settingLl,
      LinearLayout updateLl,
      TextView userInfoLl,
      TextView versionTv,
      TextView yjfkLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callPhoneLl = callPhoneLl;
    this.loginTv = loginTv;
    this.myMessageSet = myMessageSet;
    this.myMoneyRsult = myMoneyRsult;
    this.outLogin = outLogin;
    this.passwordManager = passwordManager;
    this.qlhcLl = qlhcLl;
    this.settingLl = settingLl;
    this.updateLl = updateLl;
    this.userInfoLl = userInfoLl;
    this.versionTv = versionTv;
    this.yjfkLl = yjfkLl;
  }
}
