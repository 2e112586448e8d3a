package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the scan service's camera screen (there is no camera here): the code is typed into
 * the field and read with the button, as a successful scan with the code as the result's data;
 * leaving the screen otherwise reports a failed scan.
 */
public class ScanActivity extends Activity {
    private static ScanCallback pending;

    /** The scan service the framework hands out: opens this screen on the activity. */
    public static class Service implements ScanService {
        @Override
        public void scan(Activity activity, ScanRequest request, ScanCallback callback) {
            pending = callback;
            activity.startActivity(new Intent(activity, ScanActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        Button read = new Button(this);
        read.setId(android.R.id.button1);
        read.setText("确定");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(true, new Intent().setData(Uri.parse(code.getText().toString())));
                finish();
            }
        });
        root.addView(code);
        root.addView(read);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        report(false, null);
        super.onDestroy();
    }

    private static void report(boolean success, Intent result) {
        ScanCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onScanResult(success, result);
        }
    }
}
