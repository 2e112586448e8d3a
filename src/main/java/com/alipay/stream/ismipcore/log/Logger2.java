package com.alipay.stream.ismipcore.log;

/**
 * Log sink that an embedding program hands to ISMIPManager.setLogger.
 */
public abstract class Logger2 {
    public abstract void verbose(String tag, String msg);

    public abstract void debug(String tag, String msg);

    public abstract void info(String tag, String msg);

    public abstract void warn(String tag, String msg);

    public abstract void error(String tag, String msg);
}
