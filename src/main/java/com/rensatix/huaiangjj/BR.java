/*
 * Fixed integer keys that data binding uses to name the bindable variables data and itemP; _all
 * stands for all of them.
 */
package com.rensatix.huaiangjj;

public class BR {
  public static final int _all = 0;
  public static final int data = 2;
  public static final int itemP = 1;
}
