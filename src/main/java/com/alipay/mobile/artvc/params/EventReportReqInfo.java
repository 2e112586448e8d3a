/*
 * Plain holder for one event report entry: session, event type (0 for user behaviour, 1 for WebRTC
 * data), description, extra text and client timestamp.
 */
package com.alipay.mobile.artvc.params;

public class EventReportReqInfo {
    
    public String sessionId;
    
    public int eventType; //0: 用户行为统计 1：webrtc 相关数据
    
    public String eventDesc;
    
    public String eventExtra;
    
    public long clientTime;
    
    @Override
    public String toString() {
        return "EventReportReqInfo{"+"sessionId=" + sessionId+"eventType=" + eventType +"eventDesc=" + eventDesc+
                "eventExtra=" + eventExtra+"clientTime=" + clientTime+"}";
    }
}
