package com.lorrorex.courser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.lorrorex.xshchkt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lorrorex";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
