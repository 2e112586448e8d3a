package com.alipay.mobile.artvccore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.alipay.mobile.artvccore";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean demoDebug = false;
  public static final boolean inAlipay = false;
  public static final boolean isInDragonfly = false;
  public static final String BUNDLE_NAME = "mobile-artvcs-arm";
  public static final boolean isMpaas = true;
  public static final boolean isPoc = false;
  public static final boolean isUnitTest = false;
  public static final boolean isWatch = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alipay.mobile.artvccore";
  public static final String TIME_POINT = "10.2.20::2021-05-07 16:30:21";
}
