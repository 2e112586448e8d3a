package com.alipay.mobile.framework.app.ui;

import android.support.v4.app.FragmentActivity;

/** Stand-in for the mobile framework's base fragment activity: a plain support FragmentActivity. */
public class BaseFragmentActivity extends FragmentActivity {
}
