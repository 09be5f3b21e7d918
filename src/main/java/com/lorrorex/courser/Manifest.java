/*
 * Holds the app's custom permission names as constants so code can refer to them without retyping
 * strings. Each value must match the name the app declares, or permission checks will not match.
 */
package com.lorrorex.courser;

/**
 * Each permission name is the application id "com.lorrorex.xshchkt" plus a suffix.
 */
public final class Manifest {

  public static final class Permission {

    public static final String ACCESS_DOWNLOAD_MANAGER = "com.lorrorex.xshchkt.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.lorrorex.xshchkt.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String MIPUSH_RECEIVE = "com.lorrorex.xshchkt.permission.MIPUSH_RECEIVE";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.lorrorex.xshchkt.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
