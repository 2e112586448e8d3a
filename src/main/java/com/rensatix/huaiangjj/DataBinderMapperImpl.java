/*
 * Maps a layout id to the generated binding class for that layout, and the data binding library
 * calls it when a bound layout is inflated. Each case wraps the given view and component in a new
 * binding. That view must be the root inflated from the same layout, or the binding's view lookups
 * will not match.
 */
package com.rensatix.huaiangjj;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.rensatix.huaiangjj.databinding.ActivityAllMenuBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityDkInfoBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityJyPassBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityLoginBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityMainBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityNewsShareBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityRegisterBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSetPassBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityRegisterSuccessBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivitySanResultBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivitySearchListBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivitySearchResultBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivitySetModyPwBindingImpl;
import com.rensatix.huaiangjj.databinding.ActivityStartBindingImpl;
import com.rensatix.huaiangjj.databinding.FragmentDkBindingImpl;
import com.rensatix.huaiangjj.databinding.FragmentHomeBindingImpl;
import com.rensatix.huaiangjj.databinding.FragmentMyBindingImpl;
import com.rensatix.huaiangjj.databinding.FragmentTqBindingImpl;

/**
 * Makes the binding of each layout that has one; other layouts (e.g. activity_face_check) get
 * null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * layoutId is a generated R.layout int. A layout with a binding that has no case of its own gets
   * null here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Each case returns at once, so no case falls through to the next.
    switch (layoutId) {
      // Activity layouts: each id pairs with the class named after it in CamelCase with
      // BindingImpl added, e.g. activity_all_menu gives ActivityAllMenuBindingImpl.
      case R.layout.activity_all_menu:
        return new ActivityAllMenuBindingImpl(component, view);
      case R.layout.activity_dk_info:
        return new ActivityDkInfoBindingImpl(component, view);
      case R.layout.activity_jy_pass:
        return new ActivityJyPassBindingImpl(component, view);
      case R.layout.activity_login:
        return new ActivityLoginBindingImpl(component, view);
      case R.layout.activity_main:
        return new ActivityMainBindingImpl(component, view);
      case R.layout.activity_news_share:
        return new ActivityNewsShareBindingImpl(component, view);
      case R.layout.activity_register:
        return new ActivityRegisterBindingImpl(component, view);
      case R.layout.activity_register_set_pass:
        return new ActivityRegisterSetPassBindingImpl(component, view);
      case R.layout.activity_register_success:
        return new ActivityRegisterSuccessBindingImpl(component, view);
      case R.layout.activity_san_result:
        return new ActivitySanResultBindingImpl(component, view);
      case R.layout.activity_search_list:
        return new ActivitySearchListBindingImpl(component, view);
      case R.layout.activity_search_result:
        return new ActivitySearchResultBindingImpl(component, view);
      case R.layout.activity_set_mody_pw:
        return new ActivitySetModyPwBindingImpl(component, view);
      case R.layout.activity_start:
        return new ActivityStartBindingImpl(component, view);
      // Fragment layouts follow the same naming rule, e.g. fragment_dk gives
      // FragmentDkBindingImpl.
      case R.layout.fragment_dk:
        return new FragmentDkBindingImpl(component, view);
      case R.layout.fragment_home:
        return new FragmentHomeBindingImpl(component, view);
      case R.layout.fragment_my:
        return new FragmentMyBindingImpl(component, view);
      case R.layout.fragment_tq:
        return new FragmentTqBindingImpl(component, view);
    }
    // Any id without a case, such as 0 or a layout without binding tags, ends here with no
    // binding.
    return null;
  }
}
