/*
 * Shows a dimmed helper screen for user authorization login, driven by the login controller held
 * by AlipayOpenAuthService. On create it finishes at once if that controller is missing or idle;
 * otherwise it registers itself through onPrepared, so the controller can later call closeUI or
 * onTimeOut.
 */
package com.mpaas.opensdk.auth;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.nebula.util.H5Log;
import com.mpaas.opensdk.R;

public class AuthHelperActivity extends BaseFragmentActivity implements ILoginUI {

    /**
     * 用户授权登录业务类。
     */
    LoginController loginController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_auth);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        loginController = AlipayOpenAuthService.getInstance().getLoginController();
        // Returning right after finish keeps onPrepared and the cancel listener from running
        // without an active login.
        if (loginController == null || loginController.isIdle()) {
            H5Log.e("MOP_AuthHelperActivity", "invalid state of login controller, would finish immediately");
            finish();
            return;
        }
        loginController.onPrepared(this);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands cleanup to the controller instead of finishing directly.
                loginController.clearUIAndStatus();
            }
        });
    }

    @Override
    public void closeUI() {
        finish();
    }

    @Override
    public void onTimeOut() {
        // Posting through runOnUiThread shows the toast on the main thread whichever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AuthHelperActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back presses are ignored.
     */
    @Override
    public void onBackPressed() {

    }
}
