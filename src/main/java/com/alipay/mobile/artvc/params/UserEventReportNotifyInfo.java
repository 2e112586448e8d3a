/*
 * User event notice: session, numeric event type, and description and extra text.
 */
package com.alipay.mobile.artvc.params;

public class UserEventReportNotifyInfo {
    public String sessionId;
    public int eventType;
    public String eventDesc;
    public String eventExtra;
}
