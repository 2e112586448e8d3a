/*
 * Wraps one final Info holding report text, session id and stream id; info itself is never
 * reassigned.
 */
package com.alipay.mobile.artvc.params;

public class QualityReportReqInfo {
    public final Info info = new Info();

    public static class Info {
        public String report;
        public String sessionId;
        public String streamId;
    }
}
