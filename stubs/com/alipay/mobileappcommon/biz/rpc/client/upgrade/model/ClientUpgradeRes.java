package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

/**
 * Stand-in for the upgrade server's answer: 201 no new version, 202 one new version, 203 and 206
 * a forced upgrade, 204 several versions; the newest version, its notes and its APK address.
 */
public class ClientUpgradeRes {
    public int resultStatus;
    public String upgradeVersion;
    public String guideMemo;
    public String downloadURL;
}
