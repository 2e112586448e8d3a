/*
 * Opens the framework's scan service for a QR code over the current top Activity. When a scan
 * succeeds with data, it opens SacnResultActivity carrying the scanned text. A successful scan
 * that returns no data shows a retry toast instead.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.rensatix.huaiangjj.activity.SacnResultActivity;

public class ScanManager {

    public static void  startUpScan() {
        ScanService scanService = LauncherApplicationAgent
                .getInstance().getMicroApplicationContext().findServiceByInterface(ScanService.class.getName());
        ScanRequest sr = new ScanRequest();
        sr.setScanType(ScanRequest.ScanType.QRCODE);
        // The top Activity is looked up again at each step rather than held, so each lookup uses
        // whichever Activity is on top at that moment.
        scanService.scan(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get(), sr, new ScanCallback() {
            @Override
            public void onScanResult(boolean success, Intent result) {
                // A failed or cancelled scan returns silently, with no toast.
                if (!success){
                    return;
                }
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching here means the scan reported success, so the toast covers only
                        // a missing result Intent or a missing data URI.
                        if (result != null && result.getData()!=null){
                            String str = result.getData().toString();
                            Intent intent = new Intent(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get(), SacnResultActivity.class);
                            // The scanned data is passed as a string extra keyed by the result
                            // Activity's simple class name, so a reader must use that same key.
                            intent.putExtra(SacnResultActivity.class.getSimpleName(),str);
                            LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get().startActivity(intent);
                        }else {
                            ToastUtils.showShort("扫码失败，请重试");
                        }
                    }
                });
            }
        });
    }
}
