/*
 * Checks whether a class can be loaded by name, and returns false if loading throws anything.
 */
package com.alipay.mobile.artvc.utils;

public class Toolset {
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
        } catch (Throwable e) {
            return  false;
        }

        return  true;
    }
}
