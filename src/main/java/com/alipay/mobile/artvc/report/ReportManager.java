package com.alipay.mobile.artvc.report;

import com.alipay.mobile.artvc.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each report to the app's ReportInterface as a map of the report object's public fields.
 * Nothing is sent while no reporter is set.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private ReportInterface reporter;

    public void setReporter(ReportInterface reporter) {
        this.reporter = reporter;
    }

    public void reportData(int type, Object info) {
        ReportInterface r = reporter;
        if (r == null || info == null) {
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (Field field : info.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                data.put(field.getName(), String.valueOf(field.get(info)));
            } catch (IllegalAccessException e) {
                Log.E(TAG, "reportData failed, " + e.getMessage());
            }
        }
        r.onReport(type, data);
    }
}
