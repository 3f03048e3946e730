package com.syvemex.truspertips;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syvemex.truspertips";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 353;
  public static final String VERSION_NAME = "7.20.4";
  // Field from build type: release
  public static final String BUILD_TIME = "2022-06-01 17:31";
}
