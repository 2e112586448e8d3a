package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

/** Stand-in for the mobile framework's base activity: a plain Activity. */
public class BaseActivity extends Activity {
}
