package com.melvabex.orderalert;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melvabex.orderalert";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.5.13";
  public static final String API_URL = "";
  public static final boolean RELEASE = true;
}
