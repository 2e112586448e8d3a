/*
 * Keeps four string settings with fixed initial values and no accessors.
 */
package com.rensatix.huaiangjj.dao;

public class BusinessDao {

    private String TranChannel = "06";
    private String TellCode = "9002";
    private String state = "app";
    private String channelCode = "01";
}
