package com.alipay.android.shareassist;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the share kit's WeChat callback screen (the WeChat SDK is not served): it takes the
 * callback intent and closes.
 */
public class DefaultWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
