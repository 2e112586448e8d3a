package com.alipay.mobile.artvc.report;

import java.util.Map;

/**
 * Implemented by the app to receive the RTC reports: type 0 publish, 1 subscribe, 2 signalling
 * link; data holds the report's fields by name.
 */
public interface ReportInterface {
    void onReport(int type, Map<String, String> data);
}
