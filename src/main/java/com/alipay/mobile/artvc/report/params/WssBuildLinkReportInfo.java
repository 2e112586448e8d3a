package com.alipay.mobile.artvc.report.params;

/**
 * Report of the signalling link (ReportManager type 2).
 */
public class WssBuildLinkReportInfo {
    public int wssLinkResult;
    public String wssLinkTime;
}
