/*
 * Drives the scan flow under Robolectric: startUpScan launches the scanner, and the test types
 * text into the scanner's edit field and presses its button. It then expects SacnResultActivity to
 * start, carrying that text in an extra keyed by the class's simple name.
 */
package com.rensatix.huaiangjj.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alipay.android.phone.scancode.export.ScanActivity;
import com.mpaas.nebula.adapter.api.H5Activity;
import com.rensatix.huaiangjj.activity.SacnResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scanned code opens the scan-result page with its text. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
    @Test
    public void scannedTextOpensTheResultPage() {
        Robolectric.buildActivity(H5Activity.class).setup();
        ScanManager.startUpScan();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building ScanActivity from the intent that startUpScan sent keeps whatever extras that
        // call put on it.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText("https://127.0.0.1/qr?id=42");
        scanner.findViewById(android.R.id.button1).performClick();
        // Idling the main looper lets work posted by the click run before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SacnResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://127.0.0.1/qr?id=42", result.getStringExtra(SacnResultActivity.class.getSimpleName()));
    }
}
