/*
 * A guide screen with a single action, the enter button.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.view.View;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.MainActivity;
import com.rensatix.huaiangjj.R;

/**
 * First-launch guide, opened once by StartActivity: its button leads to MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must contain welcome_enter, or findViewById returns null and this call
        // throws.
        findViewById(R.id.welcome_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivityNoBundle(WelcomeActivity.this, MainActivity.class);
                // finish takes the guide off the back stack, so Back from MainActivity does not
                // return to it.
                finish();
            }
        });
    }
}
