package com.alipay.mobile.nebula.util;

/**
 * Stand-in for the H5 container's provider registry: the app hands it providers by interface
 * name; the container stand-in asks for none, so they are not kept.
 */
public class H5Utils {

    public static void setProvider(String name, Object provider) {
    }
}
