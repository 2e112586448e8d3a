package com.alipay.stream.ismipcore.channel.protocol;

/**
 * Which client channel opens a session.
 */
public class ChannelInfo {
    public int type;
    public String version;
    public String name;
}
